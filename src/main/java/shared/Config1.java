/*
 * Holds the program's settings as one shared object, created on first use by getInstance. It
 * covers the search mode, depth and time limits, feature and display flags, and DGT board
 * connection values, and it builds folder paths from a root directory. setRootDirectory should be
 * called before the path getters, load or save, because each path is rebuilt from rootDirectory on
 * every call. save and load keep a small set of the fields in an option=value file in the data
 * directory. setLevel turns a level string into a think mode plus either a fixed depth or a think
 * time.
 */
package shared;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;

public class Config1
{
    private static final String DEFAULT_ROOT_DIR = "";
    /**
     * Stays null until the first getInstance call, then holds the only instance, since the
     * constructor is private.
     */
    private static Config1 instance = null;

    /**
     * The first call creates the instance; every later call returns that same object, so changes
     * made through it are seen by all callers.
     */
    public static Config1 getInstance()
    {
        if ( instance == null )
            instance = new Config1();
        
        return instance;
    }


    public boolean VERBOSE = false;

    private String rootDirectory = DEFAULT_ROOT_DIR;
    private String alteVioDGTServerExecutable = "DGTEBSVR.bat";
    
    public Constants_.ThinkMode thinkMode = Constants_.ThinkMode.THINK_TIME;

    public int fixedDepth;     // search depth and search ply
    public int thinkMTmoves;   // move time, moves to go.
    public int thinkMTmsec;    // move time, time to go.
    public int thinkTimeMsec;
    public int incDepth;

    public boolean useBook;
    public boolean bookBest; // never play an sub-optimal alternative in the book lines 
    public boolean useBreak;
    public boolean useEndgame;
    public boolean useTT;
    public boolean showAssist;
    public boolean showVariant;
    public boolean showEngineInfo;
    public boolean showBook;
    public boolean ponder;
    public boolean useAudio;
    public boolean useFwdPrune;
    
    /**
     * Both start at 0 in the constructor; their setters only check ranges with assert, which runs
     * only when assertions are enabled.
     */
    private int    ttBits,cacheBits;

    /**
     * Holds the lowercased string from the last setLevel call, or "1" as set by the constructor;
     * it is stored even when setLevel rejects it.
     */
    private String  level;
    
    public boolean dirOn        = false;
    public int     usedEndgames = 0;
    public boolean mapUnMap    = false; 
    public boolean waitAfterBookMove = false;
    
    public int       dgtport        = 50000;
    public String    dgthost         = "127.0.0.1";
    public String    dgtserialport   = "COM";
    public String    dxphost         = "127.0.0.1";
    public boolean   dgtstart      = true;
    

    /**
     * Fields declared with initializers, such as usedEndgames and the DGT values, are already set
     * when this body runs, so the body can read them.
     */
    private Config1 ()
    {
        this.useBook = true;
        this.bookBest = false;

        // usedEndgames is still 0 here, so endgame use starts off until useEndgame is set again
        // later.
        this.useEndgame = (usedEndgames > 0);
        this.useTT = true;
        this.ttBits = 0;
        this.cacheBits = 0;

        this.fixedDepth = 10;
        this.thinkMTmoves = 75;
        this.thinkMTmsec = 300000;
        this.incDepth = 1;

        this.showAssist     = false;
        this.showVariant    = true;
        this.showEngineInfo = true;
        this.showBook = false;
        this.thinkTimeMsec = 1000;
        // 1000/1000 gives "1", the same level string that setLevel maps to 1000 ms, so getLevel
        // and the starting think time agree.
        this.level = Integer.toString(this.thinkTimeMsec/1000);
        this.ponder = false;
        this.useFwdPrune = true;
        
        this.useAudio = false;
    }

    /**
     * The result ends with a separator, so getDGTServerExecutable can append the executable name
     * directly.
     */
    public String getDGTdirectory()
    {
        return rootDirectory + Constants_.OS_SLASH + "dgt" + Constants_.OS_SLASH;
    }
    
    public String getDGTServerExecutable()
    {
        return getDGTdirectory() + alteVioDGTServerExecutable;
    }
    
    public int getCachebits()
    {
        return this.cacheBits;
    }
    

    public void setRootDirectory(String dir)
    {
        this.rootDirectory = dir;
    }



    /**
     * Adds a trailing separator; the other directory getters instead add their own subfolder name
     * and then a separator.
     */
    public String getRootDirectory()
    {
        return this.rootDirectory + Constants_.OS_SLASH;
    }


    public String getOutputDirectory()
    {
        return this.rootDirectory + Constants_.OS_SLASH + "output" + Constants_.OS_SLASH;
    }


    public String getDataDirectory()
    {
        return this.rootDirectory + Constants_.OS_SLASH + "data" + Constants_.OS_SLASH;
    }


    public String getDocDirectory()
    {
        return this.rootDirectory + Constants_.OS_SLASH + "help" + Constants_.OS_SLASH;
    }


    public String getGamesDirectory()
    {
        return this.rootDirectory + Constants_.OS_SLASH + "partijen" + Constants_.OS_SLASH;
    }
    
    
    public String getEndgameDirectory()
    {
        return this.rootDirectory + Constants_.OS_SLASH + "databases" + Constants_.OS_SLASH;
    }


    public String getAudioDirectory()
    {
        return this.rootDirectory + Constants_.OS_SLASH + "audio" + Constants_.OS_SLASH;
    }


    /**
     * The range is checked only by assert, so with assertions off an out-of-range value is stored
     * unchanged.
     */
    public void setTTbits(int bits)
    {
        assert (0 <= bits && bits <= 25);

        this.ttBits = bits;
    }


    public int getTTbits()
    {
        return this.ttBits;
    }


    public void setCachebits(int bits)
    {
        assert (0 <= bits && bits <= 32);

        this.cacheBits = bits;
    }

    public String getLevel()
    {
        return this.level;
    }
    
    /**
     * The input is lowercased before matching, so "A" selects the same level as "a"; the letters
     * pick a fixed ply depth, and the numbers pick a think time.
     */
    public void setLevel(String newLevel)
    {
        this.level = newLevel.toLowerCase();
        
        // Letter levels a to d switch to THINK_PLY with depths 1 to 4 and leave thinkTimeMsec
        // unchanged.
        if ("a".equals(level))
        {
            this.thinkMode = Constants_.ThinkMode.THINK_PLY;
            this.fixedDepth = 1;
        }
        else if ("b".equals(level))
        {
            this.thinkMode = Constants_.ThinkMode.THINK_PLY;
            this.fixedDepth = 2;
        }
        else if ("c".equals(level))
        {
            this.thinkMode = Constants_.ThinkMode.THINK_PLY;
            this.fixedDepth = 3;
        }
        else if ("d".equals(level))
        {
            this.thinkMode = Constants_.ThinkMode.THINK_PLY;
            this.fixedDepth = 4;
        }
        else if ("0".equals(level))
        {
            // Numeric levels give the time in seconds (for example "5" gives 5000 ms), except "0",
            // which gives 100 ms.
            this.thinkMode = Constants_.ThinkMode.THINK_TIME;
            this.thinkTimeMsec = 100;
        }
        else if ("1".equals(level))
        {
            this.thinkMode = Constants_.ThinkMode.THINK_TIME;
            this.thinkTimeMsec = 1000;
        }
        else if ("5".equals(level))
        {
            this.thinkMode = Constants_.ThinkMode.THINK_TIME;
            this.thinkTimeMsec = 5000;
        }
        else if ("10".equals(level))
        {
            this.thinkMode = Constants_.ThinkMode.THINK_TIME;
            this.thinkTimeMsec = 10000;
        }
        else if ("15".equals(level))
        {
            this.thinkMode = Constants_.ThinkMode.THINK_TIME;
            this.thinkTimeMsec = 15000;
        }
        else
        {
            // Reached for any other string; level has already been overwritten with the rejected
            // value at this point.
            Util_.fatalError("unknown level: "+newLevel);
        }
    }
    
    /**
     * Writes only the eight keys that load understands; thinkMode, level and the search flags are
     * not saved. The file is overwritten, not appended to.
     */
    public void save()
    {
        String fileName = getDataDirectory() + Constants_.INI_FILENAME;
        PrintWriter out = Util_.openPrintWriterFile(fileName, false);
        if (out == null) return; // not written; the settings stay in use
        
        out.println("dgtport="+this.dgtport);
        out.println("dgthost="+this.dgthost);
        out.println("dgtserialport="+this.dgtserialport);
        out.println("dgtstart="+(this.dgtstart?"y":"n"));
        out.println("moves="+this.thinkMTmoves);
        // Stored as whole minutes, so 300000 ms is written as 5 and reads back as 300000, but
        // 90000 ms would be written as 1 and read back as 60000.
        out.println("minutes="+this.thinkMTmsec/(60*1000));
        out.println("audio="+(this.useAudio?"y":"n"));
        
        out.println("dxphost="+this.dxphost);
        
        out.close();
    }
    
    /**
     * Returns true only if every line was read without a number or I/O error; settings parsed
     * before a failure keep their new values.
     */
    public boolean load()
    {
        String fileName = getDataDirectory() + Constants_.INI_FILENAME;
        BufferedReader in = Util_.openBufferedReaderFile(fileName);
        if ( in == null ) return false;
        
        try
        {
            String line = in.readLine();
            
            while ( line != null )
            {
                String[] split = line.split("=");
            
                // Lines with no "=", more than one "=", or an empty value (a trailing empty part
                // is dropped by split) do not give exactly two parts and are skipped.
                if ( split.length != 2 )
                {
                    // skip lines that are not of the form option=value
                    line = in.readLine();
                    continue;
                }
                
                String option = split[0];
                
                if ("dgtport".equals(option))
                {
                    this.dgtport = Integer.parseInt(split[1]);
                }
                else
                if ("dgthost".equals(option))
                {
                    this.dgthost = split[1];
                }
                else
                if ("dgtserialport".equals(option))
                {
                    this.dgtserialport = split[1];
                }
                else
                if ("dgtstart".equals(option))
                {
                    // Any value other than exactly "y" turns the option off.
                    this.dgtstart = split[1].equals("y");
                }
                else
                if ("moves".equals(option))
                {
                    this.thinkMTmoves = Integer.parseInt(split[1]);
                }
                else
                if ("minutes".equals(option))
                {
                    // The inverse of save: minutes are converted back to milliseconds.
                    this.thinkMTmsec = Integer.parseInt(split[1])*60*1000;
                }
                else
                if ("audio".equals(option))
                {
                    this.useAudio = split[1].equals("y");
                }
                else
                if ("dxphost".equals(option))
                {
                    this.dxphost = split[1];
                }
                else
                {
                    // Unknown keys are reported and skipped, so reading continues.
                    System.out.println(fileName + " unknown option " + line);
                }
                
                line = in.readLine();
            }
            
            in.close();
            
            System.out.println(fileName + " read");
            
            return true;
        }
        catch (IOException  iox)
        {
            System.out.println("I/O exception reading " + fileName );
        }
        catch (NumberFormatException nfx)
        {
            System.out.println("Number format exception reading " + fileName );
        }
        // Reached only after an exception; the success path has already closed the reader itself.
        Util_.closeBufferedReaderFile(in);

        return false;
    }
}
