/*
 * Keeps one lazily created pool that loads host, port, connection cap and buffer size from a
 * properties file and opens plain TCP sockets. The store's acquireSocket opens a new socket on
 * every call, so getSocket and acquireSocket always return fresh connections, and closeSocket
 * simply closes one. Only the store's releaseSocket adds to the free list, and closeAll empties
 * it.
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

//direct socket pool
public class DirectSocketPool
{
	static final boolean enabled = false;

	private static DirectSocketPool instance;
	private DirectSocketStore store;

	private static String ip;
	private static int port;
	private int minPort;
	private int maxPort;
	/**
	 * Public and static, read from nbca.buffer.size in configure.
	 */
	public static int bufferSize;

	private DirectSocketPool()
	{
		loadProperties();
	}

	private void configure(Properties props)
	{
		ip = props.getProperty("nbca.ip");
		port = Integer.parseInt(props.getProperty("nbca.port"));
		int maxConn = Integer.parseInt(props.getProperty("nbca.maxconn"));

		minPort = port;
		// The port range is derived from the cap; for example, port 9000 with maxConn 10 gives
		// 9000 to 9010.
		maxPort = port + maxConn;

		if(minPort == 0)
		{
		}
		if(maxPort == 0)
		{
		}
		bufferSize = Integer.parseInt(props.getProperty("nbca.buffer.size"));

		store = new DirectSocketStore(maxConn);
	}

	public static synchronized DirectSocketPool getInstance()
	{
		if(instance == null)
		{
			instance = new DirectSocketPool();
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

	/**
	 * A null socket is ignored, and close errors are printed rather than thrown.
	 */
	public void closeSocket(Socket socket)
	{
		if(socket != null)
		{
			try
			{
				socket.close();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	public Socket acquireSocket()
	{
		return store != null ? store.acquireSocket() : null;
	}

	class DirectSocketStore
	{
		private Vector freeSockets = new Vector();

		private int maxConn; // maximum number of allowable connections.
		private int activeCount; // the current number of active connections.

		public DirectSocketStore(int maxConn)
		{
			this.maxConn = maxConn;
		}

		//direct create
		private Socket createSocket()
		{
			// When no ip is configured it falls back to a fixed host and port. A connection
			// failure is printed and yields null.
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
					socket = new Socket(tmpIP, port);
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
				socket = null;
			}
			return socket;
		}

		/**
		 * acquireSocket never consults the free list, so this loop only retries after a failed
		 * connect, waiting up to timeout between attempts until the elapsed time reaches timeout.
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

		/**
		 * Closes only sockets that were handed back through releaseSocket. Sockets still held by
		 * callers are left untouched.
		 */
		public synchronized void closeAll()
		{
			Enumeration fs = freeSockets.elements();
			int i = 0;

			Socket socket;

			while(fs.hasMoreElements())
			{
				try
				{
					socket = (Socket)fs.nextElement();
					socket.close();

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

		// always opens a new connection; the free list is not used
		public synchronized Socket acquireSocket()
		{
			return createSocket();
		}
	}
}
