package oblevo.schnapsen.net.middleware;

import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.PrintWriter;
import java.sql.SQLException;
import java.util.Random;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import java.util.regex.Pattern;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.dbcp.BasicDataSource;

/**
 * 
 * The protocol for client-server communication works as follows:<br><br>
 * 
 * 1.The server idles until a (user-initiated) client-request arrives.
 * 2.The client sends an {@link ObjectInputStream} to the server servlet 
 * using the doPost()  method.<br><br>
 * 
 * 3.The doPost() method tries to read an {@link Request}<br><br>
 *       
 * 4.If the request cannot be read, an HP_READING_REQUEST_FAILED error message is sent back<br><br>
 * 
 * 5.If the request is an AUTHENTICATE request and contains valid credentials 
 * an HP_AUTHENTICATION_ACK is sent back to the client and a session is created. 
 * If the credentials are not valid, an HP_READING_REQUEST_FAILED error message is sent back,
 * so the client cannot tell a failed login from an unreadable request.<br><br>
 * 
 * 6.If the request is not an AUTHENTICATE request an HP_AUTHENTICATION_EXPECTED
 * error message is sent to the client.<br><br>
 * 
 * 7. If the client already has a session, an HP_REMOVEME message is sent to the client.
 * 
 */

public class DoktorSchnapsServlet extends HttpServlet implements HvarskiProtocol{
	
	private static final long serialVersionUID = 1L;
	
	public static final String OBJECT_CONTENT_TYPE = "application/octet_stream";
	public static final String HTML_CONTENT_TYPE = "text/html";
	public static final String TEXT_CONTENT_TYPE = "text/plain";
	
	public final static Pattern PATTERN_ADMIN = Pattern.compile("/admin.*");
	public final static int USERID_ADMIN = 1;

	
	private static BasicDataSource DATA_SOURCE = null;
	private static WpDbHandler WP_DB_HANDLER = null;
	private static Configuration CONFIG = null;
	private static DrsWebAuth DRS_WEB_AUTH = null;
	private static Random RANDOM = null;
	
	private static Logger myLogger = null;
	private static FileHandler logFileHandler = null;

	
	/**
	 * Performs an admin action for authorized requests to /admin paths, otherwise just prints URL of requested servlet
	 * @param httpServletRequest	request issued
	 * @param httpServletResponse	response returned
	 * @throws ServletException		
	 * @throws IOException			
	 */
	public void doGet(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse)
					throws ServletException, IOException {
		String pathInfo = httpServletRequest.getPathInfo();
		if(pathInfo != null && PATTERN_ADMIN.matcher(pathInfo).matches()){
			String passhash = httpServletRequest.getParameter("passhash");
			try{
				if(passhash != null && DRS_WEB_AUTH.checkRequest(new DrsCredentials(USERID_ADMIN, passhash), WP_DB_HANDLER)){
					myLogger.log(Level.FINER, "Authorized GET: " + httpServletRequest.getRequestURL() + " (" +
											  httpServletRequest.getRemoteHost() + ")");
					String action = httpServletRequest.getParameter("action");
					String message = performAdminAction(action);
					PrintWriter out = httpServletResponse.getWriter();
					out.println(message);
					out.close();
				}else{
					myLogger.log(Level.INFO, "Refusing GET: " + httpServletRequest.getRequestURL() + " (" +
							httpServletRequest.getRemoteHost() + ")");
					PrintWriter out = httpServletResponse.getWriter();
					out.println("Refusing request due to improper authorization!");
					out.close();
				}
			}catch(SQLException e){
				myLogger.log(Level.WARNING, "SQL exception checking authentication!", e);
				PrintWriter out = httpServletResponse.getWriter();
				out.println("Refusing request due to internal problems while checking authorization!");
				out.close();
			}
		}else{
			myLogger.log(Level.FINER, "Unauthorized GET: " + httpServletRequest.getRequestURL());
			httpServletResponse.setContentType(HTML_CONTENT_TYPE);
			PrintWriter out = httpServletResponse.getWriter();
			out.println(httpServletRequest.getRequestURL());
			out.close();
		}
	}
	
	/**
	 * @param httpServletRequest
	 * @param httpServletResponse
	 * 
	 * 
	 * 1.The client sends an {@link ObjectInputStream} to the server servlet 
	 *   using a doPost() method and essentially waits for an answer.<br><br>
	 *   
	 * 2.The client waits for an {@link ObjectOutputStream} or an {@link IOException}. 
	 * 
	 */
	public void doPost(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse){
		ObjectInputStream ois = null;
		Request<?> drsRequest = null;
		Response<?> drsResponse = null;
		HttpSession httpSession = null;
		
		try{
			// Get the request
			ois = new ObjectInputStream(httpServletRequest.getInputStream()){
				@Override
				protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException{
					if(!isRequestClass(desc.getName())){
						throw new InvalidClassException(desc.getName(), "Class not accepted in a request");
					}
					return super.resolveClass(desc);
				}
			};
			drsRequest = (Request<?>)ois.readObject();
			
			httpSession = httpServletRequest.getSession(false);
			
			if(httpSession == null){
				if(drsRequest.getType() != Request.Type.AUTHENTICATE){
					drsResponse = HP_AUTHENTICATION_EXPECTED;
				}else{
					DrsCredentials drsCredentials = (DrsCredentials)drsRequest.getPayload();
					try{
						if(DRS_WEB_AUTH.checkRequest(drsCredentials, WP_DB_HANDLER)){
							drsResponse = HP_AUTHENTICATION_ACK;
							httpSession = httpServletRequest.getSession(true);
						}else{
							int rn = refNr();
							myLogger.log(Level.INFO, "Illegal login request (" + httpServletRequest.getRemoteHost() + 
													"), Request: " + drsRequest + ", RefNr: " + rn);
							drsResponse = Response.customizedErrorMessage(HP_READING_REQUEST_FAILED, rn);
						}
					}catch(SQLException e){
						int rn = refNr();
						myLogger.log(Level.WARNING, "SQLException checking authentication request! RefNr: " + rn, e);
						drsResponse = Response.customizedErrorMessage(HP_AUTHENTICATION_FAILED_ON_DB, rn);
					}
				}
			}else{
				drsResponse = HP_REMOVEME;
			}
		}catch(IOException e){
			int rn = refNr();
			myLogger.log(Level.WARNING, "IOException reading request! RefNr: " + rn, e);
			drsResponse = Response.customizedErrorMessage(HP_READING_REQUEST_FAILED, rn);
		}catch(ClassNotFoundException e){
			int rn = refNr();
			myLogger.log(Level.WARNING, "ClassNotFoundException reading request! RefNr: " + rn, e);
			drsResponse = Response.customizedErrorMessage(HP_READING_REQUEST_FAILED, rn);
		}finally{
			if(ois != null){
				try{ois.close();}catch(IOException e){myLogger.log(Level.WARNING, "IOException closing input stream! ", e);};
			}
		}

		if(drsResponse == null){ // if drsResponse null; something went wrong which was not caught in the inner catch blocks
			int rn = refNr();
			myLogger.log(Level.WARNING, "drsResponse was not set during request handling! RefNr: " + rn);
			drsResponse = Response.customizedErrorMessage(HP_READING_REQUEST_FAILED, rn);
		}
		
		// drsRequest stays null if the request could not be read
		myLogger.log(Level.FINER, "drsRequest: " + drsRequest);
		myLogger.log(Level.FINER, "drsResponse: " + drsResponse.toString());
		
		httpServletResponse.setContentType(OBJECT_CONTENT_TYPE);
	
		ObjectOutputStream objectOutputStream = null;
		
		try{
			objectOutputStream = new ObjectOutputStream(httpServletResponse.getOutputStream());
			
			objectOutputStream.writeObject(drsResponse);
			objectOutputStream.flush();

		}catch(IOException e){
			myLogger.log(Level.WARNING, "IOException, no response will be written! ", e);
		}finally{
			if(objectOutputStream != null){
				try{
					objectOutputStream.close();
				}catch(IOException e){
					myLogger.log(Level.WARNING, "IOException closing output stream! ", e);
				}
			}
		}
	}
	
	
	/**
	 * Initializes the logger for the server application, sets handler & formatter, fetches logfilename & loglevel and initializes it.
	 * * Sets the logFile name and loglevel of the configuration object
	 * * Sets the handler and the formatter of the logger
	 * Connects to DB
	 */
	public void init(){
		
		// Necessary first steps
		// Get logfile- and loglevel-settings from servlet initParameters
			CONFIG = new Configuration.Builder()
							.setLogFile(getInitParameter("logfile"))
							.setLevel(Level.parse(getInitParameter("loglevel"))).build();		//created configuration

		log("Logfilename read from init: " + CONFIG.logFile);
		
		// Necessary second steps
		// Only after logging functionality works, connect to Database
		myLogger = Logger.getLogger("oblevo.schnapsen.net.middleware.myLogger");
		try {
			logFileHandler = new FileHandler(CONFIG.logFile, true);
			logFileHandler.setFormatter(new SimpleFormatter());
			myLogger.addHandler(logFileHandler);
		} catch (IOException e) {
			log("Error opening " + CONFIG.logFile, e);
		}
		myLogger.setLevel(CONFIG.level);
		myLogger.log(Level.INFO, "logfile: " + CONFIG.logFile + ", loglevel: "	+ CONFIG.level);
		
		// Get context for database-connection
		Context initContext;
		try{
			initContext = new InitialContext();
			Context envContext = (Context) initContext.lookup("java:/comp/env");
			DATA_SOURCE = (BasicDataSource)envContext.lookup("jdbc/SchnapsenWpDb");
			WP_DB_HANDLER = WpDbHandler.fromDataSource(DATA_SOURCE);
			DRS_WEB_AUTH = new DrsWebAuth();
		}catch(NamingException e){
			myLogger.log(Level.SEVERE, "Error fetching DataSource from tomcat context!", e);
			destroy();
			throw new IllegalStateException("Error fetching DataSource from tomcat context!", e);
		}
		
		RANDOM = new Random();
	}
	
	/**
	 * Removes logfile-Handler and sets static fields to null
	 */
	public void destroy(){
		
		if(logFileHandler != null){
			myLogger.removeHandler(logFileHandler);
			logFileHandler.close();
		}
		logFileHandler = null;
		myLogger = null;
		
		DATA_SOURCE = null;
		WP_DB_HANDLER = null;
		CONFIG = null;
		DRS_WEB_AUTH = null;
		RANDOM = null;
	}
	
	/**
	 * request can have parameter action with following values:
	 * 
	 * 1. showAuthMap
	 * 2. showConfiguration
	 * 
	 * @return HTML-text or text
	 */
	private String performAdminAction(String action){
		if(action == null){
			action = "";
		}
		
		if(action.equals("showAuthMap")){
			return DRS_WEB_AUTH.toHtmlTable();
		}else if(action.equals("showConfiguration")){
			return CONFIG.toHtmlTable();
		}
		return "No action specified";
	}
	
	private static boolean isRequestClass(String name){
		String elementName = name;
		if(elementName.startsWith("[")){
			while(elementName.startsWith("[")){
				elementName = elementName.substring(1);
			}
			if(elementName.length() == 1){
				return true; // array of a primitive type
			}
			if(elementName.startsWith("L") && elementName.endsWith(";")){
				elementName = elementName.substring(1, elementName.length() - 1);
			}
		}
		return elementName.startsWith("oblevo.schnapsen.")
				|| elementName.startsWith("java.util.")
				|| (elementName.startsWith("java.lang.") && elementName.indexOf('.', "java.lang.".length()) < 0);
	}
	
	public static int refNr(){
		synchronized(RANDOM){
			return RANDOM.nextInt(1000000);
		}
	}
}
