package mellara;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;

/*
 * Transport level of the MellaRa protocol
 * 
 */
public class DamExTransport
{
    /* execution flags */
    private static final boolean io_flag = false;
    private static final String layer = "";

    /**
     * Both the passive listener and the active caller use this fixed port.
     */
    private static final int MELLARA_PORT = 27531;
    
    private DamExUserInterface damExUser;
    private DamExContent damExContent;
    
    /**
     * This is the longest message text. Buffers hold one extra byte for the 0 terminator.
     */
    private static final int MAXLEN = 127;

    /**
     * constructor
     * 
     * @param damExUser reference to user level interface
     * @param damExContent reference to content level interface
     */
    public DamExTransport(DamExUserInterface damExUser, DamExContent damExContent)
    {
        this.damExUser = damExUser;
        this.damExContent = damExContent;
     }
    
    /**
     * TCP/IP services for the damExListener thread
     */
    private ServerSocket  serverSocket  = null;
    private Socket        socket        = null;
    private InputStream   inputStream   = null;
    private OutputStream  outputStream  = null;

    /**
     * define raw input and output buffers
     */
    private final byte[] ibuffer = new byte[MAXLEN+1];
    private final byte[] obuffer = new byte[MAXLEN+1];
    
	/* local functions */
    
	protected void openConnection(String host) throws DamExException
	{
    	try
		{
			// A null host means waiting passively for the partner to connect. Otherwise this side
			// dials the partner.
			if(host == null)
			{
				/*
				 * activate listener (for receiving TCP call from partner)
				 */
				damExUser.showDamExInfo("Listening on port " + MELLARA_PORT);
				serverSocket = new ServerSocket(MELLARA_PORT);
				// This call blocks the calling thread until a partner connects.
				socket = serverSocket.accept();	// blocks until connection is established
				String client = socket.getInetAddress().toString();
				damExUser.showDamExInfo("Connected to " + client);
			}
			else
			{
				/*
				 * call remote host
				 */
				InetAddress ip = InetAddress.getByName(host);
				damExUser.showDamExInfo("IP address is " + ip);				
				try 
				{
					socket = new Socket(ip, MELLARA_PORT);
					damExUser.showDamExInfo("Connected on port " + MELLARA_PORT);
				} catch (IOException e) {
					damExUser.showDamExInfo("Connecting failed " + MELLARA_PORT);
					throw e;
				}
			}	    	
			assert(socket != null);
			
			/*
			 * connected, open streams
			 */
			inputStream  = socket.getInputStream();
			outputStream = socket.getOutputStream();
			damExUser.showDamExInfo("MellaRa connected on host " + host 
								   + ", port " + MELLARA_PORT);
			// The listener starts only after both streams exist, because it reads inputStream
			// immediately.
			startDamExListener();	// asynchronous message receiver				
		}
		catch (UnknownHostException e)
		{
			damExUser.showDamExInfo("Host " + host + " is unknown.");
			throw new DamExException();
		}
		catch (IOException e)
		{
			damExUser.showDamExInfo("Network error opening connection (host " + host 
								   +", port " + MELLARA_PORT + ")");	
			throw new DamExException();
		}
	}
	
	protected void closeConnection()
	{
		closeSocket();
	}	

	protected void writeMsg(String msg) throws DamExException
	{
		// Sends from different threads share obuffer. Locking keeps one message from overwriting
		// another mid-copy.
		synchronized (obuffer)
		{
			assert(msg.length() <= MAXLEN);
			
			try
			{
				int i;
				// The cast keeps only the low 8 bits of each char, so only single-byte characters
				// survive unchanged.
				for (i = 0; i < msg.length(); i++) obuffer[i] = (byte)msg.charAt(i);
				obuffer[i] = 0;	// terminator
				damExUser.showDamExInfo("> " + msg);
				// The 0 byte is sent as part of every message, so the count is the text length
				// plus one.
				outputStream.write(obuffer, 0, msg.length()+1);
			}
			catch (IOException e)
			{
				damExUser.showDamExInfo("Network error writing MellaRa message");
				throw new DamExException();
			}
		}
	}

	private void closeSocket()
	{
		try
		{
            // A socket opened by dialling out has no server socket. Each close is therefore
            // guarded separately.
            if(socket != null) socket.close();
            if(serverSocket != null) serverSocket.close();
            damExUser.showDamExInfo("Closed socket");
		}
		catch (IOException e)
		{
			damExUser.showDamExInfo("Network closing MellaRa connection");					
		}
	}


	/*
	 * DamExListener
	 */
	private DamExListenerThread damExListenerThread = null;
	private String THREAD_MELLARA_NAME = "MellaRaListener";
	
	/**
	 * start TCP listener
	 */
	private void startDamExListener()
	{
		/*
		 * activate message receiver
		 */
	    damExListenerThread = new DamExListenerThread();
	    damExListenerThread.setName(THREAD_MELLARA_NAME);
	    damExListenerThread.start();
	}
	
	private class DamExListenerThread extends Thread {
		DamExListenerThread(){
		}
		public void run(){
			damExListener();
		}
	}	

	/**
	 * TCP listener
	 */
	private void damExListener()
	{
		damExUser.showDamExInfo("MellaRa listener started");
		
		String msg;
		// An empty string means end of stream and null means a read error. Either one stops the
		// loop.
		do
		{
			msg = readMsg();
			if(msg != null && msg.length() > 0)
			{
	    		damExContent.notifyIncomingMessage(msg);
			}
		}
		while(msg != null && msg.length() > 0);	// terminates on end of stream or read error
		
		damExUser.showDamExInfo("MellaRa listener ended");
		// Both endings close the socket and notify the user, so the user learns of the loss once
		// per listener.
		if(msg == null)	// read error, e.g. socket closed
		{
			closeSocket();
			damExUser.notifyConnectionLost();
		}
		else if(msg.length() == 0)	// end of input stream
		{
			closeSocket();	
			damExUser.notifyConnectionLost();
		}
	}

	private String readMsg()
	{
	    try 
	    {
	        // Reads up to the sender's 0 terminator, so messages that share a read or are split
	        // over reads come out one by one; an empty message is passed over.
	        int nBytes = 0;
	        int b;
	        while ((b = inputStream.read()) != 0 || nBytes == 0)
	        {
	            // End of stream is mapped to "" to tell it apart from the null returned on
	            // IOException.
	            if (b == -1) return "";
	            if (b != 0 && nBytes < ibuffer.length) ibuffer[nBytes++] = (byte)b;
	        }
	        StringBuilder msg = new StringBuilder();
	        for(int i = 0; i < nBytes; i++)
	        {
	        	msg.append((char)(ibuffer[i] & 0xff));
	        }
			damExUser.showDamExInfo("< " + msg);
			return msg.toString();
	    }
	    catch(java.io.IOException ex) 
	    {
			damExUser.showDamExInfo("read message: input stream closed");
			return null;
	    }
	}
}
