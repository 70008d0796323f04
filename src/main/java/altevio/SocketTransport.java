package altevio;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;

import shared.Util_;

/**
 * Socket connection to the e-board. Messages are read by a separate listener thread.
 */
public class SocketTransport {
	
	private static final boolean io_flag=false;
	private static final String layer="";

	private AltevioManager parent;
	public SocketTransport(AltevioManager parent){
		this.parent=parent;
	}
	
	// socket and string for communication
	private ServerSocket serverSocket = null;
	private Socket socket = null;
	private InputStream inputStream = null;
	private OutputStream outputStream = null;
	// additional socket characters for terminator
	private static final int BUFLEN=512;
	/**
	 * One extra byte so a message of exactly BUFLEN characters still has room for its terminator.
	 */
	private final byte[] ibuffer = new byte[BUFLEN+1];        
	private final byte[] obuffer = new byte[BUFLEN+1];        

	/**
	 * socket connection. If no host is given, listen as a server on the port.
	 * @param host if not null, connect to this host address
	 * @param port host or client port. 
	 */
	public boolean openConnection( int port, String host ) {
		
		try {
			if(host==null){
				// use socket as server
				parent.showMessage("Listening on port "+port);
				serverSocket = new ServerSocket(port);
				/* The next call is blocking!  we wait here till DGT connects. */
				socket = serverSocket.accept();
				// Now we have a DGT client connection
				String client=socket.getInetAddress().toString();
				parent.showMessage(layer + "Connected to "+client);
			} else {
				// use socket as client
				InetAddress ip = InetAddress.getByName(host);
				parent.showMessage("IP address is "+ip);
				try {
					socket = new Socket(ip, port);
					parent.showMessage(layer + "Connected on port "+port);
				} catch (IOException e) {
					parent.showMessage(layer + "Connecting failed "+port);
					throw e; // rethrow to the outer IO exception handler
				}
			
	        }
			assert socket!=null;
			inputStream = socket.getInputStream();
			outputStream = socket.getOutputStream();
	        parent.showMessage("E-board connected on host "+host+", port "+port);
	        // start the listener thread
	        startListener();
	        return true;
		} catch (UnknownHostException e) {
			parent.showMessage("Host "+host+" is unknown.");
			return false;
		} catch (IOException e) {
			parent.showMessage(layer + "Network error opening connection (host "+host+", port "+port+")");
			closeSocket();
			return false;
		}
	}
	
	public void closeConnection(){
		// send terminate message
		writeMsg("# DSBS closing connection...",0);
        Util_.sleepMsec(1000);
		closeSocket();
		
	}
	
	/**
	 * Write the message to the board, terminated by a newline. Note that the return value signals whether the
	 * message was sent, not whether is was received by the board. 
	 */
	public boolean writeMsg(String msg,int delayMsec) {
		// Locking the output buffer keeps writes from different threads from mixing their bytes.
		synchronized(obuffer){
			assert io_flag?true:msg.length()<=BUFLEN;
			Util_.sleepMsec(delayMsec);
			int i=0;
			try {
				for(i=0;i<msg.length();i++){
					// Each char is cut to its low byte, so only single byte characters go out
					// unchanged.
					obuffer[i]=(byte)msg.charAt(i);
				}
				// After the loop i equals msg.length(), so the newline goes right after the text;
				// for "ab" the buffer holds 'a','b','\n' and 3 bytes are written.
				obuffer[i]='\n';
				parent.showMessage(""+Util_.nowTimeMsecFormatted()+"> "+msg);
				outputStream.write(obuffer,0,msg.length()+1);
				return true;
			} catch (IOException e) {
				parent.showMessage(layer + "Network error writing E-board message");
				return false;
			}
		}
	}

	/**
	 * close the socket and the server socket
	 */
	private void closeSocket(){
		// Also closes the server socket when no connection was made.
		if(socket!=null && socket.isClosed())return;
		try {
			if ( socket != null ) socket.close(); 
			if ( serverSocket != null ) serverSocket.close();
			parent.showMessage(layer + "Closed socket" );
		} catch (IOException e) {
			parent.showMessage(layer + "Network closing E-board connection");
		}
	}

	// listener thread
	private AltevioListenerThread ebrdListenerThread = null;
	private String THREAD_ALTEVIO_NAME="AlteVioListener";
	private volatile boolean listening = false;
	// launch altevio interrupt catcher/handler thread
	private void startListener(){
		ebrdListenerThread = new AltevioListenerThread();
		ebrdListenerThread.setName( THREAD_ALTEVIO_NAME );
		listening = false;
		ebrdListenerThread.start();
		// and wait for it to kick off
		while ( !listening && ebrdListenerThread.isAlive() ) {
			System.out.println("waiting...");
			Util_.sleepMsec(100);
		}
	}
	private class AltevioListenerThread extends Thread {
		AltevioListenerThread( ) {
		}
		@Override
		public void run( ) {
			alteVioListener( );
		}
	}

	
	// listener function
	private void alteVioListener( ) {
		parent.showMessage(layer + "E-board listener started");
	    listening = true;
	    String msg;
		// Loops until readMsg returns null for a read error or "" for end of stream; both end the
		// connection.
		do {
			msg=readMsg();
			if(msg!=null && msg.length()>0) parent.notifyIncomingMessage(msg);
		} while (msg!=null && msg.length()!=0);
	    listening = false;
	    parent.showMessage(layer + "E-board listener ended");
	    if ( msg==null ) {
	    	// read error on the connection
		    closeSocket();
			parent.notifyConnectionLost();
	    } else if ( msg.length()==0 ) {
		    closeSocket();
			parent.notifyConnectionLost();
	    }
	}

	/** Read a single message from the board.
	 * @return null when there was a read error, "" if the end of the stream was reached, 
	 * or the received message.
	 */
	private String readMsg() {
		try {
			// One read is taken as one message, so a message split across reads or several joined
			// in one read are not put together here.
			int nBytes=inputStream.read(ibuffer);
			if(nBytes==-1){
				// end of stream
				return "";
			}
			assert nBytes>0;
			StringBuilder msg=new StringBuilder();
			int last=nBytes-1;
			// Drops one trailing zero byte and then any trailing newlines before building the
			// text; a read of nothing else is passed over.
			if(ibuffer[last]==0)last--;
			while(last>=0 && ibuffer[last]=='\n')last--;
			if(last<0)return readMsg();
			for(int i=0;i<=last;i++){
				msg.append((char)ibuffer[i]);
			}
			parent.showMessage(""+Util_.nowTimeMsecFormatted()+"< "+msg);
			return msg.toString();
		} catch (IOException e) {
			parent.showMessage("read message: input stream closed");
			return null;
		}
	}

}
