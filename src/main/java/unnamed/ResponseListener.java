package unnamed;

import java.util.Hashtable;

/**
 * Callbacks for the outcome and progress of a request.
 */
public interface ResponseListener {
	
	/**
	 * Called when a request has succeeded.
	 *
	 * @param url the url
	 * @param data the data
	 * @param headers the headers
	 * @param context the context
	 */
	public void onResponse(String url, String data, Hashtable headers, final Context context);
	
	/**
	 * Called when a request has failed.
	 *
	 * @param url the url
	 * @param data the data
	 * @param headers the headers
	 * @param t the cause
	 */
	public void onFailure(String url, String data, Hashtable headers, Throwable t);
	
	/**
	 * Called when the status of a request changes.
	 * @param url the url
	 * @param status the status
	 * @param percent the progress in percent
	 */
	public void onStatus(String url, byte status,
			int percent);

}
