/*
 * Wraps one chat text in a serializable object whose string form is that text.
 */
package rush93.messageauto;

import java.io.Serializable;

public class Message implements Serializable {

	private static final long serialVersionUID = 1L;

	public String message;
	
	public Message(String mess){
		message = mess;
	}
	
	@Override
	public String toString(){
		return message;
	}
}
