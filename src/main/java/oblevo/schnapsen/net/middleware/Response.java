package oblevo.schnapsen.net.middleware;

import java.io.Serializable;

import oblevo.schnapsen.util.glg.GameLogLineHeader;
import oblevo.schnapsen.util.glg.NumberedLine;

/**
 * A {@link Response} is computed by a {@link AnswerMachine#createResponse()} call <br><br>
 * 
 * @see {@link IOTriple}
 * 
 * 
 */
public final class Response<T extends Payload> implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	private static final char separator = '|';
	
	enum Type{
		AUTHENTICATE_ACK, AUTHENTICATE_ERROR, REQUEST_ERROR, MESSAGE, ACTION_READ, WRITE_LINE, WRITE_SETTINGS, ACK, RECOVERABLE_ERROR, TERMINAL_ERROR;
	}

	private final Type type;
	private final T payload;
	
	/**
	 * @param type		oblevo Response type (payload must be consistent, see {@link #correctPayloadType(Type, Payload)}, not checked here though!
	 * @param payload	payload object of type T; must not be null; if the payload type is {@link VoidPayload} the response
	 * 					does not carry any information but the {@link Type}!
	 */
	private Response(Type type, T payload){
		this.type = type;
		this.payload = payload;
	}
	
	public static <P extends Payload> Response<P> typedResponse(Type type, P payload){
		
		if(correctPayloadType(type, payload)){
			return new Response<P>(type, payload);
		}else{
			throw new IllegalArgumentException("Payload of type " + payload.getClass().getName() + " in a request of Response.Type == " + type + " is not allowed!");
		}
	}
	
	/**
	 * @return <b>false</b> if type/payload pair is illegal, <b>true</b> if the pair is consistent
	 */
	public static <P extends Payload> boolean correctPayloadType(Type type, P payload){
		
		boolean ret = false;
		
		switch(type){
			case AUTHENTICATE_ACK: 
				if(payload instanceof Message){ret = true;} break;
			case AUTHENTICATE_ERROR:
				if(payload instanceof Message){ret = true;} break;
			case REQUEST_ERROR: 
				if(payload instanceof Message){ret = true;} break;
			case ACTION_READ:
				if(payload instanceof GameLogLineHeader){ret = true;} break;
			case WRITE_LINE:
				if(payload instanceof NumberedLine){ret = true;} break;
			case MESSAGE: 
				if(payload instanceof Message){ret = true;} break;
			case RECOVERABLE_ERROR: 
				if(payload instanceof Message){ret = true;} break;
			case TERMINAL_ERROR: 
				if(payload instanceof Message){ret = true;} break;
			case ACK:
				if(payload instanceof Message){ret = true;} break;
			case WRITE_SETTINGS:
				if(payload instanceof UserSettings){ret = true;}				
			default: if(payload instanceof VoidPayload){ret = true;} break;
		}
		
		return ret;
	}
	
	public static Response<Message> customizedErrorMessage(Response<Message> response, int refNr){
		
		return new Response<Message>(response.type, Message.addString(response.payload, ", RefNr: " + refNr));
	}
	
	public static Response<Message> customizedErrorMessage(Response<Message> response, String addMessage){
		
		return new Response<Message>(response.type, Message.addString(response.payload, addMessage));
	}
	
	public static Response<Message> customizedErrorMessage(Response<Message> response, String addMessage, int refNr){
		
		return new Response<Message>(response.type, Message.addString(response.payload, addMessage + ", RefNr: " + refNr));
	}

	/**
	 * @return the type
	 */
	public Type getType() {
		return type;
	}

	/**
	 * @return the payload
	 * @throws IllegalStateException if the Response object is inconsistent
	 */
	public T getPayload() throws IllegalStateException{
		
		if(correctPayloadType(type, payload)){
			return payload;
		}
		
		throw new IllegalStateException("Found payload of type " + payload.getClass().getName() + " in a request of Response.Type == " + type + "!");
	}
	
	@Override
	public String toString(){
		
		return new StringBuilder().append(type).append(separator).append(payload).toString();
	}
}
