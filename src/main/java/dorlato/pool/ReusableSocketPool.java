/*
 * Keeps one lazily created pool of plain TCP sockets, created only while the compile-time enabled
 * flag is true. It reads host, port, cap and buffer size from a properties file. Its store opens
 * sockets lazily with send and receive buffers set to nbca.buffer.size, hands out the oldest idle
 * socket first and drops idle sockets that are already closed. getSocket waits up to a timeout for
 * a socket, and releaseSocket returns one and wakes waiters.
 */
package dorlato.pool;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

//reusable socket pool
public class ReusableSocketPool
{
	/**
	 * When false, getInstance never builds an instance and always returns null.
	 */
	static final boolean enabled = true;

	private static ReusableSocketPool instance;
	private SocketStore store;

	private static String ip;
	private static int port;
	/**
	 * Public and static; createSocket reads it for every new socket.
	 */
	public static int bufferSize;

	private ReusableSocketPool()	//constructed only by ourself
	{
		loadProperties();
	}

	private void configure(Properties props)
	{
		ip = props.getProperty("nbca.ip");
		port = Integer.parseInt(props.getProperty("nbca.port"));
		int maxConn = Integer.parseInt(props.getProperty("nbca.maxconn"));

		bufferSize = Integer.parseInt(props.getProperty("nbca.buffer.size"));

		store = new SocketStore(maxConn);
	}

	public static synchronized ReusableSocketPool getInstance()
	{
		if(enabled && instance == null)
		{
			instance = new ReusableSocketPool();
		}
		return instance;
	}

	private void loadProperties()
	{
		Properties props = new Properties();

		try
		{
			// The doubled slash resolves to the same /etc/BTW path on POSIX file systems.
			InputStream fis = new FileInputStream("/etc/" + "/BTW/NBCA.Properties");
			props.load(fis);
			fis.close();
		}
		catch(Exception e)
		{
			// Returning before configure leaves store null, so getSocket and acquireSocket return
			// null.
			return;
		}
		configure(props);
	}

	public Socket getSocket(int timeout)
	{
		return store != null ? store.waitForSocket(timeout) : null;
	}

	public synchronized void closeAll()
	{
		store.closeAll();
	}

	public void releaseSocket(Socket socket)
	{
		if(store != null)
			store.releaseSocket(socket);
	}

	public Socket acquireSocket()
	{
		return store != null ? store.acquireSocket() : null;
	}

	class SocketStore
	{
		private Vector freeSockets = new Vector();

		private int maxConn; // maximum number of allowable connections.
		private int activeCount; // the current number of active connections.

		public SocketStore(int maxConn)
		{
			this.maxConn = maxConn;
		}

		private Socket createSocket()
		{
			Socket socket = null;

			try
			{
				String tmpIP = ip;
				if(tmpIP == null)
				{
					tmpIP = "192.168.77.77";
					socket = new Socket(tmpIP, 777);
				}
				else
				{
					// each new connection uses the configured port
					socket = new Socket(tmpIP, port);
				}

				// Set after connecting. A value of 0 or less makes these setters throw
				// IllegalArgumentException, which the catch turns into a null result.
				socket.setReceiveBufferSize(bufferSize);
				socket.setSendBufferSize(bufferSize);

				System.out.println(" make new socket");

			}
			catch(Exception e)
			{
				socket = null;
			}
			return socket;
		}

		/**
		 * wait releases the monitor so releaseSocket can notify. After each wake-up the elapsed
		 * time since entry is compared to timeout to decide whether to return null.
		 */
		public synchronized Socket waitForSocket(long timeout)
		{
			Socket socket;

			long deadline = new Date().getTime();

			while((socket = acquireSocket()) == null)
			{
				try
				{
					wait(timeout);
				}
				catch(InterruptedException e)
				{
				}

				if((new Date().getTime() - deadline) >= timeout)
					return null;
			}
			return socket;
		}


		public synchronized void closeAll()
		{
			Enumeration fs = freeSockets.elements();
			int i = 0;

			Socket socket;

			System.out.println(" Try to close all opened sockets");
			while(fs.hasMoreElements())
			{
				try
				{
					socket = (Socket)fs.nextElement();
					socket.close();

					System.out.println("  socket" + i + " is closed...");
					i++;
				}
				catch(IOException e)
				{
					e.printStackTrace();
				}
			}

			//clear vector
			freeSockets.removeAllElements();
		}

		public synchronized void releaseSocket(Socket socket)
		{
			freeSockets.addElement(socket);
			activeCount--;
			notifyAll(); // wake up some of the thread calling aquireSocket
		}

		public synchronized Socket acquireSocket()
		{
			Socket socket = null;

			System.out.println(" freeSockets: " + freeSockets.size());
			if(freeSockets.size() > 0)
			{
				// Takes the head of the vector, so idle sockets are reused in release order.
				socket = (Socket)freeSockets.firstElement();
				freeSockets.removeElementAt(0);
				// A socket closed while idle is discarded without touching activeCount, and the
				// next one is tried; [closed, open] yields the open socket.
				if((socket.isClosed()))
				{
					return acquireSocket();
				}
			}
			else if(maxConn == 0 || activeCount < maxConn)
			{
				socket = createSocket();
			}
			// A new socket is opened only when no idle socket remains and maxConn is 0 or not
			// reached. Only a non-null result raises activeCount.
			if(socket != null)
				activeCount++;

			return socket;
		}
	}
}
