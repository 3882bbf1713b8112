/*
 * Caches analytics events in a private SharedPreferences file and later posts them as one
 * gzip-compressed JSON batch. recordEvent stores each event under its epoch-millisecond timestamp
 * as the key, with "id_info" as the value. On a new thread, uploadCachedEvents turns every cached
 * entry except the send counter into an EventSchema. It wraps those entries in an EventInfo with
 * terminal, transaction and ware fields and hands that JSON to postEventInfo. Only an HTTP 200
 * reply clears the cache and bumps the stored send counter. Get the instance through getInstance
 * so that prefs and editor are set up.
 */
package com.pelsanex.statistics;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

import com.pelsanex.pay.mobile.iapppaysecservice.utils.AppConfig;
import com.pelsanex.pay.mobile.iapppaysecservice.utils.Logger;
import com.pelsanex.pay.mobile.iapppaysecservice.utils.ToolUtils;

public class EventReporter2 {

	private static EventReporter2 instance = null;
	private SharedPreferences prefs;
	private Editor editor;
	private Context context;
	private static final String PREFS_NAME = "event_flag_35";
	
	private static final String URL = "http://data.payment.example:5182/useractive";
	
	private String transseq;//事件所属交易流水号
	private String waresid;//商品编号
	/**
	 * Checked first by every record, upload and cache reset.
	 */
	private static boolean enabled = true;
	/**
	 * In-memory count of successful uploads since the class loaded; resetCache writes it back into
	 * prefs.
	 */
	private static int sendTimes = 0;
	private static String MAX_SEND_TIMES_KEY = "max_event_send_times";
	private static String SEND_TIMES_KEY = "event_send_times";
	private static String INFO_SWITCH_KEY = "event_info_switch";
	
	/**
	 * Opens the preferences file and keeps one editor for all later writes.
	 */
	private EventReporter2(Context context){
		this.context = context;
		prefs=context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		editor = prefs.edit();
		
	}
	
	public static void enable(Context context){
		enabled = true;
	}
	
	private EventReporter2(){
		
	}
	
	public String getWaresid() {
		return waresid;
	}

	public void setWaresid(String waresid) {
		this.waresid = waresid;
	}

	public String getTransseq() {
		return transseq;
	}

	public void setTransseq(String transseq) {
		this.transseq = transseq;
	}
	
	/**
	 * Returns true only for status 200. Any other status, or any exception from compression or the
	 * network, is logged and returns false, so the caller keeps its cache for a later try.
	 */
	public boolean postEventInfo(JSONObject param){
			try {
				HttpPost httpPost = new HttpPost(AppConfig.toServerUrl(URL));
				
				String json = param.toString();
				Logger.e("EVENTINFO FOR CLIENT: "+json);
				byte[] gzip = ToolUtils.gzipCompress(json);
				ByteArrayEntity he = new ByteArrayEntity(gzip);
				he.setContentEncoding(HTTP.UTF_8);
				httpPost.setEntity(he);

				httpPost.addHeader("Content-Encoding", "gzip");
				httpPost.addHeader("Content-Type", "application/x-gzip");
				DefaultHttpClient httpClient = new DefaultHttpClient();
				
				HttpResponse httpResp = httpClient.execute(httpPost);
				int stateCode = httpResp.getStatusLine().getStatusCode();
				if(stateCode==HttpURLConnection.HTTP_OK){
					Logger.e("EVENTINFO: "+" success");
					return true;
				}else{
					Logger.e("EVENTINFO: "+"fail"+" status: "+stateCode);
					return false;
				}
			} catch (Exception e) {
				Logger.e(e.toString());
				return false;
		}
	}

	/**
	 * Lazy, synchronized singleton: the context from the first call is kept, and later calls
	 * return the same instance and ignore their argument.
	 */
	public synchronized static EventReporter2 getInstance(Context context){
		if(instance==null){
			instance = new EventReporter2(context);
			
		}
		return instance;
	}
	
	/**
	 * Replaces only the context used for the terminal id in uploads; prefs still point at the file
	 * opened by the constructor.
	 */
	public void setContext(Activity act){
		context = act;
	}
	
	public void uploadCachedEvents(){
		if(enabled){
			// Runs off the calling thread, so the network call does not block it; the outcome
			// shows only in logs and the cache reset.
			new Thread(){
				@Override
				public void run() {
					EventInfo ei = new EventInfo();
					ei.msgtype = 4;
					ei.terminalid = ToolUtils.getUniqueId(context);
					ei.transseq = getTransseq();
					ei.waresid = getWaresid();
							
					ArrayList<EventSchema> events = new ArrayList<EventSchema>();
					// Every value is a string, since this class writes only with putString.
					Map<String, String> caches = (Map<String, String>) prefs.getAll();
					for(String key: caches.keySet()){
						// Skips the send-counter entry, which resetCache writes into the same file
						// as the events.
						if(!key.startsWith(SEND_TIMES_KEY)){
							EventSchema schema = new EventSchema();
							schema.optime = key;
							String tmp =  caches.get(key);
							// A value of "1201_abc" gives id 1201 and info "abc". The value
							// "1201_" from recordEventId splits into one part, since split drops
							// trailing empty strings, so eventInfo stays null.
							String[] content = tmp.split("_");
							
							schema.eventId = Integer.parseInt(content[0]);
							if(content.length==2)
								schema.eventInfo = content[1];
							schema.count = 1;
							events.add(schema);
						}
					}
					ei.eventnum = events.size();
					ei.eventlist = events;
					
					// With nothing cached, no request is sent.
					if(ei.eventnum <=0 || ei.eventlist.isEmpty())
						return;
					try {
						if(postEventInfo(ei.getJSONObject()))
							resetCache();
					} catch (JSONException e) {
						Logger.e(e.toString());
					}
				}
					
			}.start();
		}
	}
	/**
	 * clear() also wipes the counter, so it is rewritten from the in-memory sendTimes; for
	 * example, the second success in a process stores "2".
	 */
	private void resetCache() {
		if(enabled){
			editor.clear();
			editor.commit();
			sendTimes +=1;
			editor.putString(SEND_TIMES_KEY, sendTimes+"");
			editor.commit();
		}
	}
	
	public void recordEvent(int EventID, String EventInfo){
		if(enabled){
			// The key is the current epoch millis as text, which EventSchema.formatOptime later
			// turns into a readable time.
			editor.putString(new Date().getTime()+"", EventID+"_"+EventInfo);
			editor.commit();
		}
	}
	
	/**
	 * 记录不带附加信息的事件
	 * @param EventID
	 */
	public void recordEventId(int EventID){
		recordEvent(EventID,"");
	}
	
}
