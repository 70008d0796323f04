package pdn;

import java.io.PrintWriter;

import shared.Util_;

/**
 * Buffers one output line and breaks it only at single spaces, so a line stays within
 * maxLineLength unless one word alone is longer than that.
 */
public class PrintWriterLimit
{
    private static final boolean io_flag = false;
    
    private PrintWriter out;
    private int         maxLineLength;
    private StringBuilder lineBuffer;

    private static final String WHITE_SPACE = "\\s*";
    
    public PrintWriterLimit(int lineLength)
    {
        assert (lineLength > 0);
        
        maxLineLength = lineLength;
    }
    
    /**
     * Must succeed before any print, println or close, because out and lineBuffer are only set
     * here; returns false and leaves lineBuffer null when the file cannot be opened.
     */
    public boolean open(String fileName, boolean append)
    {
        // can only be called once
        assert (this.out == null);
        
        out = Util_.openPrintWriterFile(fileName, append);
        
        if (out == null) return false;
        
        lineBuffer = new StringBuilder();
        
        return true;
    }

    public void println(String s)
    {
        print(s);
        println();
    }
    
    public void println()
    {
        out.println(lineBuffer);
        clearLineBuffer();
    }
    
    public  void print(int d)
    {
        printPart( Integer.toString(d) );
    }
    
    public  void print(String s)
    {
        // Whitespace-only input, including the empty string, is kept as one piece instead of being
        // split on spaces.
        if ( s.matches(WHITE_SPACE) )
        {
            // quick fix to keep an "\n" as one string  
            printPart( s );
            return;
        }
        
        // Consecutive spaces give empty parts, so the spacing inside a line is kept, while
        // trailing spaces are dropped by split.
        String[] split = s.split( " " );
        
        for (int i = 0; i < split.length; i++)
        {
            // add the space
            if (i > 0)
            {
                printPart(" ");
            }
            
            // add a string without spaces. Note it can be an empty string
            printPart( split[i] );
        }
        
    }
    
    public void close()
    {   
        // a line not yet ended is written first
        if (lineBuffer.length() > 0) println();
        out.close();
    }
    
    public void flush()
    {
        out.flush();
    }
    
    private void printPart(String s)
    {
        // The line is ended before the part that would overflow it, so a part longer than the
        // limit still ends up alone on its own line.
        if (lineBuffer.length()+s.length() > maxLineLength)
        {
            println();
            assert (lineBuffer.length() == 0);
        }
        
        // Whitespace is never written at the start of a line, so a wrapped line does not begin
        // with the space that caused the break.
        if (lineBuffer.length() > 0 || !s.matches(WHITE_SPACE) )
        {
            // dont add only white space as the first item of a line
            lineBuffer.append(s);
        }        
    }
    
    private void clearLineBuffer()
    {
        lineBuffer.delete(0, lineBuffer.length() );
        assert (lineBuffer.length() == 0);
    }
}
