/*
 * Serves as the one process-wide SDK object for recording a child's play sessions and sending them
 * to a REST API. It keeps credentials, device size and the selected content app, tutor, player and
 * gameplay in fields. Public calls turn that state into URLs (createAPIURL) and JSON bodies, and
 * hand them to the Queue through save and AquireQueueAccess. The package-private
 * onSuccess/onFailure pairs, one pair per PelvarioQueueMethods tag, parse the answers, update the
 * shared state and forward the result to the developer's PelvarioAsyncResponseHandler. The rawdata
 * calls (addElement, tapOnObjects, startDragging, ...) check each event against the device size,
 * the ids declared so far and fixed word lists, time it from startPlaying, and collect it in a
 * Rawdata object until sendGameRawData or sendEbookRawData packs and queues it.
 */
package com.pelvario.android.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.util.Log;

import com.pelvario.android.sdk.constants.Dbg;
import com.pelvario.android.sdk.constants.PelvarioQueueMethods;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.apache.http.client.HttpResponseException;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Errors reach the caller in two ways: the synchronous rawdata methods return a PelvarioResponse,
 * while every call that needs the network reports later through staticResponseHandler once the
 * matching callback below has run. The expected order of calls is: getPelvario_SDK(Context),
 * setDeveloperCredentials, setDeviceInfo, setContentAppUUID, select or create a player,
 * createGameplay, startPlaying, record events, send rawdata, then closeGameplay.
 */
public class Pelvario_SDK implements ISDK {
	

	/*
	 * Text to log
	 */
	private static final String LOG_TAG = "PelvarioSDK";

	/*
	 * Private Variables of the class.  Saves the necessary logic
	 * related to the Pelvario's API and prevents duplication.
	 */
	private static final String PELVARIO_RECEIVER = "com.pelvario.android.sdk.ReceivePlayer";
	/**
	 * Action of the service Intent started in getPlayerUUIDFromApp. PELVARIO_RECEIVER above does
	 * two jobs: it is the IntentFilter action registered in onResumePelvario, and it is the extra
	 * handed to that service, so the companion app knows which broadcast to send back to
	 * ReceivePlayer.
	 */
	private static final String PELVARIOAPP_RECEIVER = "com.xamarin.ServicePelvario";
	/**
	 * Every toLowerCase on ids and outputs uses this fixed locale, so lower-casing gives the same
	 * result whatever the device language is, for example with the Turkish dotted and dotless i.
	 */
	private final Locale LOC_ENG = Locale.ENGLISH;
	/**
	 * This pair overwrites both category and subcategory of an Element, Sound or DynamicField
	 * whose category is unknown or whose subcategory does not belong to it. "other" is in
	 * possibleObjectSubcategories, so the fallback itself passes checkCategories.
	 */
	static final String defaultCategory = "object";
	static final String defaultSubcategory = "other";
	
	/*
	 * The Singleton of this class, this variables allows for the class  to act as a 
	 * Singleton so one can have access to the same object everywhere of the SDK.
	 * This allows the SDK to have a single entry point - the constructor, a singleton
	 * instance is used everywhere else. This variable contains the singleton instance of the SDK.
	 */
	private static Pelvario_SDK pelvario_SDK=null;
	
	/*
	 * Root URL and version of Pelvario's API.
	 */	
	private  String BASIC_URL = "https://beta.pelvario.com"; //beta site
	/**
	 * createAPIURL puts API_VERSION between BASIC_URL and every resource path, and newPlayer uses
	 * it alone to build the relative tutor URI in its body. setBasicURL can replace BASIC_URL at
	 * runtime, but nothing replaces API_VERSION.
	 */
	private  String API_VERSION = "/api/v1/";
	
	/*
	 * Variables that saves the resources of the basic functionalities of the API,
	 * with the resources of the URL it's possible to access to the resources here saved
	 * to have access and save data or updating.
	 */
	private  String BASIC_PLAYER = "player/";
	/**
	 * Followed by a numeric tutor id, both in the GET built by getTutorById and in the relative
	 * tutor URI that newPlayer puts in its JSON body.
	 */
	private  String BASIC_TUTOR = "tutor/";
	private  String BASIC_CONTENTAPP = "contentapp/";
	private  String BASIC_GAMEPLAY = "gameplay/";
	/**
	 * Gameplays are created at this path and closed at its "finish/" sub-path. Both requests are
	 * keyed by the gameplay_uuid that createFinalGameplay generates on the device, not by a server
	 * id.
	 */
	private  String UUID_GAMEPLAY = "gameplay/uuid/";
	/**
	 * Video, ebook and game rawdata are all posted to this one path; the server tells them apart
	 * by the content_subtype field of the body.
	 */
	private  String BASIC_RAWDATA = "rawdata/";
	/**
	 * Login is a POST with username and password in the body; logout is a plain GET with only the
	 * query parameters that createAPIURL adds.
	 */
	private  String BASIC_LOGIN = "user/login/";
	private  String BASIC_LOGOUT = "user/logout/";
	private  String BASIC_USER = "user/";
	
	/*
	 * Important variables that saves sensitive data such as api_username and api_key,
	 * in addition it saves tha uuids of contentapp, content(content mpi), subcontent and
	 * gameplay to have access at any of these resources.
	 */
	private String api_user;
	/**
	 * createAPIURL appends api_user and api_key as query parameters to every URL, so
	 * setDeveloperCredentials has to run before the first request. Until then, string
	 * concatenation puts the literal text null into the URL.
	 */
	private String api_key;
	
	//Username for Pelvario's Enterprise App
	String AppUsername = "pelvarioApp";
	
	//UUIDs saved
	String content_uuid;
	/**
	 * login, newPlayer, setPlayerUUID and sendGameRawData/sendEbookRawData all require this value.
	 * createAPIURL also appends it to every URL unless api_user is AppUsername.
	 */
	String contentapp_uuid;
	String subcontent_uuid;
	/**
	 * A non-null value means a gameplay is open. createGameplay refuses to open another one,
	 * startPlaying and both gameplay rawdata sends require it, and restartGameplay clears it or
	 * restores the outer gameplay.
	 */
	String gameplay_uuid = null;
	/**
	 * Holds the outer gameplay while a child gameplay created with parent_gp is open. When
	 * restartGameplay finds it set, it makes this uuid, its id and its parked rawdata current
	 * again.
	 */
	String gameplay_ebook_uuid = null;
	
	//IDs saved in the API during the execution
	int contentapp_id;
	/**
	 * -1 means the server has not yet returned an id for the current gameplay. It is set only by
	 * onSuccessCreateFinalGameplay, after the create request has been answered.
	 */
	int gameplay_id = -1;
	int gameplay_ebook_id = -1;
	
	//Important variables that saves data from the API's Player, Tutor and Content
	FullPlayer fplayer = new FullPlayer();
	/**
	 * The tutor counts as logged in when tutor_uuid is non-null (checked by newPlayer and
	 * selectPlayer) and tutor_id is not -1 (checked by refreshPlayerList). onSuccessLogin and
	 * onSuccessGetTutorById fill it; restart and restartTutor clear it.
	 */
	FullTutor tutor = new FullTutor();
	/**
	 * The reduced view of the selected player that is handed to the developer. Every method that
	 * changes the selection copies fields from fplayer into this same instance, so references the
	 * developer holds see the changes.
	 */
	Player player = new Player();
	/**
	 * Version tag passed to every new Rawdata and written as the legacy field of the video rawdata
	 * body.
	 */
	String legacy = "1.0.0.0";
	/**
	 * Device size in pixels. Both stay 0 until setDeviceInfo runs, and every position check treats
	 * them as inclusive upper bounds, so a coordinate equal to w_dev passes while one pixel more
	 * fails.
	 */
	int w_dev, h_dev;
	/**
	 * onSuccessRefreshPlayerList rebuilds these three lists together and in the same order.
	 * uuidlist is what selectPlayer checks for membership, fplayers gives assignPlayerByUUID the
	 * full record, and players is the list shown to the developer.
	 */
	List<FullPlayer> fplayers = new ArrayList<FullPlayer>();
	List<Player> players = new ArrayList<Player>();
	List<String> uuidlist = new ArrayList<String>();

	
	//The important variable named  "rawdata" that saves the Rawdata of each Gameplay
	Rawdata rawdata;
	/**
	 * Bookkeeping for the current gameplay's rawdata: the element and sound ids declared so far,
	 * the order counters, the open drag and open animations, and the reference time set by
	 * startPlaying.
	 */
	RawdataVars rawdataVars;
	
	//Rawdata for the e-book Gameplay
	Rawdata rawdata_ebook;
	/**
	 * The outer gameplay's Rawdata and RawdataVars, saved by createFinalGameplay when a child
	 * gameplay starts, so that events recorded during the child go to fresh objects.
	 * restartGameplay swaps them back.
	 */
	RawdataVars rawdataVars_ebook;

	
	/**
	 * SDK Queue
	 */
	private Queue queue;

	/**
	 * Default handler
	 */
	private PelvarioAsyncResponseHandler staticResponseHandler = new PelvarioAsyncResponseHandler();

	/**
	 * Android context
	 */
	private Context context;
	
	/**
	 * ReceivePlayer recevier
	 */
	private ReceivePlayer receiver = null;
	/**
	 * Records whether receiver is registered with context at the moment. Android throws
	 * IllegalArgumentException when a receiver that is not registered is unregistered, so the flag
	 * guards every unregisterReceiver call.
	 */
	private Boolean isReceiverRegistered = false;
	
	/**
	 * Timer object
	 */
	Timer timer = new Timer();
	/**
	 * How long, in milliseconds, receiverRunnable waits for the companion app to answer before it
	 * falls back to the default player.
	 */
	private final int timeoutTimer = 10000; //10 seconds
	
	
	//The class that has a timertask
    private class PelvarioAppTimerTask extends TimerTask {
        @Override
        public void run() {
        	// Same fallback as receiverRunnable: if the selected UUID is still the
        	// defaultPlayerUUID placeholder, it is written again into both player objects and the
        	// developer is told the player was obtained.
        	if (fplayer.getPlayer_uuid() == defaultPlayerUUID) {
				Log.e(LOG_TAG, "Player UUID not received from the Pelvario App. Using default UUID.");		
				fplayer.setPlayer_uuid(defaultPlayerUUID);
				player.setUUID(defaultPlayerUUID);
				staticResponseHandler.onSuccessGetPlayerByUUID();
        	}
        }
    }
    private PelvarioAppTimerTask timeoutGetUUIDFromApp;
	
	/**
	 * Receiver handler
	 */
	private Handler receiverHandler = new Handler();
	/**
	 * getPlayerUUIDFromApp posts this on receiverHandler with the timeoutTimer delay;
	 * setPlayerUUID, onPausePelvario and clearReceivers remove it. The Handler above is created
	 * along with the SDK and binds to the Looper of that thread, so getPelvario_SDK(Context) has
	 * to be called first on a thread that has a Looper, normally the main thread.
	 */
	private Runnable receiverRunnable =  new Runnable() {
			public void run() {
				// The placeholder that getPlayerUUIDFromApp stored is still there, so no player
				// arrived in time. Success is reported with the default UUID so the app can go on
				// with that player.
				if (fplayer.getPlayer_uuid() == defaultPlayerUUID) {
					Log.e(LOG_TAG, "Player UUID not received from the Pelvario App. Using default UUID.");		
					fplayer.setPlayer_uuid(defaultPlayerUUID);
					player.setUUID(defaultPlayerUUID);
					staticResponseHandler.onSuccessGetPlayerByUUID();
				} else {
					// An answer already replaced the placeholder before the timeout fired, so the
					// developer was notified elsewhere and only a log line is written here.
					Log.d(LOG_TAG, "Timeout of the Receiver, but player was already set.");
				}
			}
		};
		
	/**
	 * Anonymous or first player UUID
	 */
	private final String defaultPlayerUUID = "728bd4a018454777ba2e01a504ab7ad7";

	/**
	 * State for one gameplay's rawdata. createFinalGameplay makes a fresh instance for a child
	 * gameplay, and resetStartPlaying clears the counters and id lists of the current instance
	 * after each send. The word lists are fixed and the same in every instance.
	 */
	private class RawdataVars {
		
		/**
		 * Later events may refer only to ids in these lists, and addElement/addSound use them to
		 * reject an id that was already declared.
		 */
		List<String> element_ids = new ArrayList<String>();
		List<String> sound_ids = new ArrayList<String>();
		/**
		 * startRawdata stays -1 until startPlaying, and getTimestamp returns 0 while it is -1.
		 * startDragging holds the start time of the open drag.
		 */
		long startRawdata;
		long startDragging;
		/**
		 * -1 outside addElements, addSounds and addFixedAnimations. Inside them it holds one
		 * timestamp that every item of the batch uses, so the whole batch appears at the same
		 * instant.
		 */
		long multipleAddTimestamp = -1;
		/**
		 * Counters for taps on objects, taps on no object and drags. Each is incremented before it
		 * is used, so the first event of each kind gets order 1.
		 */
		int order_TOO=0;
		int order_TNO=0;
		int order_dragging=0;
		/**
		 * Lower-cased id of the element being dragged, and pos_dragging its start position. A null
		 * element_id means no drag is open, which finishDragging reports as UnstartedDragging.
		 */
		String element_id = null;
		List<Integer> pos_dragging;
		/**
		 * addFixedAnimation and startAnimation share this counter, so all animations are numbered
		 * in one sequence in the order they began.
		 */
		int order_anim=0;
		/**
		 * Animations opened by startAnimation. endAnimation requires the element id in
		 * tempAnim_ids and finds the start data in tempAnim; closeOpenAnimation walks tempAnim_ids
		 * before a rawdata send.
		 */
		List<String> tempAnim_ids = new ArrayList<String>();
		List<TemporalAnimation> tempAnim = new ArrayList<TemporalAnimation>();
	
		//Static syntactic variables
		 //TODO: change the list of the categories!
		 List<String> possibleCategories = Arrays.asList("polygon", "animal", "person", "object", "puzzle", "bodypart", "presence", 
				   "plant", "drawing", "text", "maths", "musicalinstrument", "vehicle");

		 /**
		  * Each category in possibleCategories that has a list here is checked against it by
		  * checkCategories. "text" and "maths" have no list, so any subcategory passes for them.
		  */
		 List<String> possiblePolygonSubcategories = Arrays.asList("line", "square", "triangle", "circle", "rhombus", "pentagon", "star",
				 "freeshape", "noshape"); //the polygon subcategories are resumed
		 List<String> possibleAnimalSubcategories = Arrays.asList("bear", "cat", "chicken", "cow", "crab", "dog", "goat", "goose",
				 "horse", "mouse", "owl", "pig", "hedgehog", "rabbit", "crow", "bird", "sheep", "skunk", "squirrel", "turkey", "wolf");
		 List<String> possiblePersonSubcategories = Arrays.asList("adult", "child", "baby");
		 List<String> possibleObjectSubcategories = Arrays.asList("toy", "card", "case", "other");
		 List<String> possiblePuzzleSubcategories = Arrays.asList("piece", "puzzle_position", "top", "top_left", "top_right", "left", "right", "bottom", "bottom_left", "bottom_right", "center");
		 List<String> possibleBodyPartsSubcategories = Arrays.asList("arm", "body", "head", "eyes", "mouth", "ear", "leg", "hair", "nose", "tail");
		 List<String> possiblePresenceSubcategories = Arrays.asList("absent");
		 List<String> possiblePlantSubcategories = Arrays.asList("flower", "tree");
		 List<String> possibleDrawingSubcategories = Arrays.asList("draw", "color");
		 List<String> possibleMusicalInstrumentSubcategories = Arrays.asList("guitar", "flute", "drum", "violin");
		 List<String> possibleVehicleSubcategories = Arrays.asList("ship", "plane", "car", "bus");

		 /**
		  * addElement checks these three lists strictly: a value outside them, or null, makes
		  * addElement return an error instead of substituting a default as it does for categories.
		  */
		 List<String> possibleElementTypes = Arrays.asList("static_object","animated_object");
		 List<String> possibleElementSubTypes = Arrays.asList("photo_object","draw_object","picture_object");
		 List<String> possibleElementDimensions = Arrays.asList("2D", "2.5D", "3D");
		 
		 /**
		  * possibleAnimTypes is matched exactly, case included. possibleOutputValues is compared
		  * with the lower-cased output, so "Success" and "NONE" are accepted.
		  */
		 List<String> possibleAnimTypes = Arrays.asList("LINEAR_TRANSLATION", "NON_LINEAR_TRANSLATION", "SPIN", "FADE_IN", "FADE_OUT");
		 List<String> possibleDynamicFieldTypes = Arrays.asList("int", "string", "float", "bool", "constant", "list", "dict");
		 List<String> possibleOutputValues = Arrays.asList("success", "error", "none");

	}
	
	/**
	 * resetStartPlaying writes into rawdataVars, so rawdataVars has to exist before it is called.
	 * The Queue gets the context here, and the handler field gets a default
	 * PelvarioAsyncResponseHandler until setDeveloperHandler replaces it.
	 */
	private Pelvario_SDK(Context context) {
		rawdata = new Rawdata(legacy); //create a new PelvarioRawdata object (passes the legacy)
		rawdataVars = new RawdataVars(); //create the tracking state of the current gameplay
		resetStartPlaying();
		queue = new Queue(context);
		this.context = context;
		this.staticResponseHandler = new PelvarioAsyncResponseHandler();
	}
	
	/**
	 * synchronized, so two racing first calls cannot build two instances. When the first call has
	 * a null context, the singleton stays null and only an error is logged; later calls with a
	 * context still create it.
	 */
	private static synchronized void createInstance(Context context) {
		if (pelvario_SDK == null) {
			if (context != null) 
				pelvario_SDK = new Pelvario_SDK(context);
			else
				Log.e(LOG_TAG, "The first call to PelvarioSDK should include the Android Activity Context.");
		}
	}

	/**
	 * Unique entrypoint to the SDK. 
	 * @param context The context of the Android application.
	 * @return Pelvario_SDK object to handle the SDK
	 */
	public static Pelvario_SDK getPelvario_SDK(Context context) {
		createInstance(context);
		return pelvario_SDK;    	
	}
	

	/**
	 * When the application pauses, the Queue stops.
	 */
	public void onPausePelvario() {
		
		/*
		 * Debugging purposes
		 */
		if (Dbg.D) Log.i(LOG_TAG, "--- Paused PelvarioSDK ---");
		
		/*
		 * Unregisters the receiver and suspends the queue
		 */
		if (isReceiverRegistered) {
			// Unregisters only when the flag says the receiver is registered, which avoids the
			// exception Android throws for an unknown receiver; the flag is then cleared in every
			// case.
			context.unregisterReceiver(receiver);	
		}
		receiver = null;
		isReceiverRegistered = false;
		// Cancels a pending timeout so the default-player fallback cannot fire while the app is
		// paused. It is not re-armed on resume; only another getPlayerUUIDFromApp call does that.
		receiverHandler.removeCallbacks(receiverRunnable);
		queue.onSuspend();
	}

	/**
	 * When the application resumes, the Queue is restored and the
	 * PelvarioSDK requests get back to normality
	 */
	public void onResumePelvario() {

		/*
		 * Debugging purposes
		 */
		if (Dbg.D) Log.i(LOG_TAG, "--- Resumed PelvarioSDK ---");
		
		/*
		 * Registers the receiver again and resumes the queue
		 */
		if (receiver != null && isReceiverRegistered) {
			// A resume without a pause in between still has a registered receiver. It is
			// unregistered before a new one takes its place, so two ReceivePlayer instances are
			// never registered at once.
			context.unregisterReceiver(receiver);			
		} 
		// onPausePelvario throws the old receiver away, so a fresh ReceivePlayer is registered for
		// the PELVARIO_RECEIVER action on every resume.
		receiver = new ReceivePlayer();
		final IntentFilter filter = new IntentFilter(PELVARIO_RECEIVER);
		context.registerReceiver(receiver, filter);
		isReceiverRegistered = true;
		queue.onResume();
	}
	
	/**
	 * Clears all Receiver related objects
	 */
	public void clearReceivers() {

		/*
		 * Debugging purposes
		 */
		if (Dbg.D) Log.i(LOG_TAG, "--- PelvarioSDK Receivers cleared ---");
		
		/*
		 * Clear the variables used in the current process of establishing the
		 * player (used when the receiver is no longer used or there is a timeout
		 */
		if (isReceiverRegistered) {
			context.unregisterReceiver(receiver);			
		} 
		// Unlike onPausePelvario, the queue keeps running; only the player handshake with the
		// companion app is dropped.
		receiver = null;
		isReceiverRegistered = false;
		receiverHandler.removeCallbacks(receiverRunnable);
	}
	
	/*
	 * Static method to return the SDK's singleton
	 */
	static Pelvario_SDK getPelvario_SDK() {
		// Passing null means this overload never creates the instance. It returns null, after
		// logging an error, when getPelvario_SDK(Context) has not run yet.
		createInstance(null);
		return pelvario_SDK;
	}
	
	/*
	 *Method to create the basic URL to have access to Pelvario's API,
	 *using the the combination of the basic method with the dependant
	 *URL that is send when using specific methods of the SDK.
	 */
	String createAPIURL(String resourceURL) {
		//Adds the API version to the API root url
		String full_URL = BASIC_URL + API_VERSION + resourceURL;
		
		//Checks if the "?" char is inside the URL
		if (full_URL.contains("?")) full_URL += "&";
		else full_URL += "?";
		
		//Adds api user and key to the url
		full_URL += "api_username=" + api_user + "&api_key=" + api_key;
		
		//Adds the Content/Enterprise App
		if (api_user != AppUsername) {
			// Example: "player/?player_uuid=P" already contains "?", so the result is BASIC_URL +
			// "/api/v1/player/?player_uuid=P&api_username=U&api_key=K&contentapp_uuid=C".
			// "user/login/" has no "?", so it gets "?api_username=U..." instead. The contentapp
			// part is left out when api_user is AppUsername.
			full_URL += "&contentapp_uuid=" + contentapp_uuid;
		}
		
		//Returns the complete URL
		return full_URL;		
	}

	
	/*
	 * Method for sending a get message to the Queue
	 */
	void sendApiGetMessage(String url, PelvarioQueueMethods queueMethod){
		//Sends the get message to de queue
		queue.save(url,"GET", "", queueMethod);
		
		//Lets the queue process the request
		queue.AquireQueueAccess();
	}

	/*
	 * Method for sending a get message from an object that is
	 * already in the queue in a future request
	 * Receives the object and the handler to receive
	 */
	void sendApiGetMessage(QueuedObject qObj,JsonHttpResponseHandler handler){
		// Used for an entry that has already been taken from the queue. It goes straight to a new
		// AsyncHttpClient with null as the Context argument, and the caller's handler receives the
		// answer.
		AsyncHttpClient client = new AsyncHttpClient();
    	client.get(null, qObj.getUrl(), handler);

	}
	/*
	 * Method for sending a post message to the Queue
	 */
	void sendApiPostMessage(String url, String data, PelvarioQueueMethods queueMethod){
		//Sends the post message to de queue
		queue.save(url,"POST", data, queueMethod);
		
		//Lets the queue process the request
		queue.AquireQueueAccess();
	}
	
	/*
	 * Method for sending a post message to the Queue
	 * Always receives a URL and a JSON object
	 */
	void sendApiPostMessage(String url, String data, Boolean async, PelvarioQueueMethods queueMethod){
		//Sends the post message to de queue
		queue.save(url,"POST", data, queueMethod);
		
		//Lets the queue process the request
		queue.AquireQueueAccess();
	}	
	/**
	 * Queues a POST with an empty body; sendApiPostMessage(QueuedObject, handler) later sends such
	 * an entry with no entity at all.
	 */
	void sendApiPostMessage(String url, PelvarioQueueMethods queueMethod){
		//Sends the post message to de queue
		queue.save(url,"POST", "", queueMethod);
		
		//Lets the queue process the request
		queue.AquireQueueAccess();
	}
	
	/*
	 * Method for sending a post message from an object that is
	 * already in the queue in a future request
	 * Receives the object and the handler to receive
	 */
	void sendApiPostMessage(QueuedObject qObj, JsonHttpResponseHandler handler) {
		// Sends an entry already taken from the queue. Its stored request string becomes the JSON
		// body, and a null or empty string makes the POST go out with no body.
		AsyncHttpClient client = new AsyncHttpClient();
    	ByteArrayEntity entity = null;
    	// Stays true when there is no body and when encoding fails, so both cases end in the
    	// bodyless POST below.
    	Boolean empty_content = true;
    	
		/*
		 * Builds the entity for the POST request when the
		 * queued object has some content
		 */
    	if (qObj.getRequest() != null && qObj.getRequest().length() > 0) {
    		try {
    			if (Dbg.D) Log.v(LOG_TAG, "Preparing the content for the POST request.");
				// UTF-8 is a charset every Java platform must support, so the catch below is not
				// expected to run.
				entity = new ByteArrayEntity(qObj.getRequest().getBytes("UTF-8"));
    			empty_content = false;
			} catch (UnsupportedEncodingException encodingError) {
				//TODO: Consider the case that the UnsupportedEncodingException is raised 
				Log.w(LOG_TAG, "Exception when retrieving message content from the queue.");
			}
    	}

    	if (empty_content) {   
    		if (Dbg.D) Log.v(LOG_TAG, "Sending POST request - Type A.");
    		client.post(qObj.getUrl(), handler); //This call is made with an empty content
    	} else {   		
    		if (Dbg.D) Log.v(LOG_TAG, "Sending POST request - Type B.");
        	// The body is sent with content type application/json and a null Context; "Type A" and
        	// "Type B" in the debug log tell the two branches apart.
        	client.post(null, qObj.getUrl(), entity, "application/json", handler);
    	}
	}

	@Override
	/*
	 * Method that returns to the Pelvario App
	 * @PARAM: it is the current activity
	 * @DESCRIPTION: Uses the package manager to find the launch intent of the Pelvario App
	 * and starts it. If it cannot be launched, this task is moved to the back.
	 */
	public Boolean returnToPelvarioApp(Activity activ) {

		//Create intent to launch the Pelvario App by using the package manager
		Intent LaunchIntent = activ.getPackageManager().getLaunchIntentForPackage("pelvario.Monodroid");
		
		//Try to activate the activity, if it is not available it does something else that doesn't brings the application to the need of closing.
		try {
			if (Dbg.D) Log.i(LOG_TAG, "Trying to launch the Pelvario App");
			// true only means startActivity returned normally. Any exception while launching the
			// companion app's package, such as when no launch intent exists for it, falls into the
			// catch.
			activ.startActivity(LaunchIntent);
			return true;
		} catch (Exception e) {
			if (Dbg.D) Log.i(LOG_TAG, "Pelvario App couldn't be launched. Finishing this App.");
			// With true, moveTaskToBack works from any activity of the task, not only its root, so
			// the app leaves the foreground without being finished.
			activ.moveTaskToBack(true);
			return false;
		} 
	}

	/**
	 * Both sizes must be positive. They go to w_dev/h_dev for the position checks of every later
	 * rawdata event and to rawdata for the packed payload. Calling it again during a gameplay
	 * changes the bounds only for events recorded afterwards.
	 */
	@Override
	/*
	 * Method to set the dimension of the device
	 * It receives as parameters two values, the width and the height, this values must be provided as pixels
	 * No return value
	 */
	public void setDeviceInfo(int widthPixels, int heightPixels) throws IllegalArgumentException {
		
		/*
		 * Checks that the values are not negative or 0, if so throw an error
		 */
		if ((heightPixels <= 0) || (widthPixels <= 0)) {
			throw new IllegalArgumentException("Error: Device dimensions cannot be negative or 0.");
		}

		/*
		 * Saves this device characteristic in both h_dev and w_dev, as well as in the Rawdata object for future treatment
		 */
		h_dev = heightPixels;
		w_dev = widthPixels;
		rawdata.setH(h_dev);
		rawdata.setW(w_dev);
		
		/*
		 * Debugging purposes
		 */
		if (Dbg.D) Log.d(LOG_TAG, "-- Device info set. W: "+ rawdata.getW() + " - H: " + rawdata.getH() + " --"); //Debug line
	}
	
	/**
	 * Nothing is validated: null or empty values are stored as given, and a wrong pair shows up
	 * only later, usually as the 401 message in the onFailure methods.
	 */
	@Override
	/*
	 * This method sets the api username and api key to the SDK
	 * This data is vital for executing correctly any call to the API due to it being necessary
	 * to send this data in all REST calls.
	 */
	public void setDeveloperCredentials(String api_user, String api_key) {
		this.api_user = api_user;
		this.api_key = api_key;
		
		/*
		 * Debugging purposes
		 */
		if (Dbg.D) Log.d(LOG_TAG, "-- Api username " + this.api_user + " and api_key set --");//Debug line
	}

	/*
	 * Sets the root URL of the Pelvario API, in place of the default one
	 */
	public void setBasicURL(String basicURL) {
		// Affects only URLs built after this call; entries already in the queue keep the URL they
		// were built with. API_VERSION starts with a slash, so a root that ends in a slash
		// produces a double slash.
		this.BASIC_URL = basicURL;
		
		/*
		 * Debugging purposes
		 */
		if (Dbg.D) Log.d(LOG_TAG, "-- Basic URL " + this.BASIC_URL + " set --");//Debug line
	}

	/**
	 * Replaces the handler that every callback in this class reports to. Until it is called, the
	 * default handler made by the constructor receives the reports.
	 */
	@Override
	/*
	 * Sets the ResponseHandler previously defined by the end
	 * user that will receive all necessary mutanged data by the SDK
	 */
	public void setDeveloperHandler(PelvarioAsyncResponseHandler handler) {
		staticResponseHandler = handler;
		
		if(staticResponseHandler != null) {

			/*
			 * Debugging purposes
			 */
			if (Dbg.D) Log.d(LOG_TAG, "-- Handler correctly set --");
		}
	}

	/*
	 * On Success method called after the getContentAppByUUID is executed, it receives by parameter 
	 * the HTTP status code and the JSONObject were the data was saved, it saves the 
	 * ContentApp primary key
	 */
	void onSuccesGetContentAppByUUID(int statusCode, JSONObject json) {
		String message;

		try {
			// The content app lookup returns a list, and only the first entry of objects is read.
			// An empty list makes getJSONObject(0) throw JSONException, which is reported as a
			// parse failure.
			JSONObject object_profile = json.getJSONArray("objects").getJSONObject(0);
			// contentapp_id appears only in the failure text of onSuccessCreateFinalGameplay;
			// requests identify the content app by contentapp_uuid.
			contentapp_id = object_profile.getInt("id");
			Log.d(LOG_TAG, "--- ContentApp found ---");
			staticResponseHandler.onSuccessContentApp();
		} catch (JSONException error) {
			message = "JSONError when parsing the content app.";
			Log.e(LOG_TAG, message);
			staticResponseHandler.onFailureContentApp(message);
		}
	    
	}

	/*
	 * Maps the HTTP error of the ContentApp request to a message
	 * and passes it to the end-user handler
	 */
	void onFailureGetContentAppByUUID(Throwable error, JSONObject content) {
		String message = null;
		
		try {
			// The same pattern is used by every onFailure method below: the cast gives access to
			// the HTTP status, and a Throwable of any other kind, such as a connection error,
			// makes the cast throw ClassCastException, which ends in the connection message.
			HttpResponseException httpError = (HttpResponseException)error;
			switch (httpError.getStatusCode()) {
				case 403: message = "Error: Most likely wrote a wrong URL."; break;
				case 404: message = "Error: Wrong URL."; break;
				case 401: message = "Error: The api username or api_key may be incorrect."; break;
				case 500: message = "Internal Error: Please, try again later."; break;
				default: message = "Error: Could not excecute the request. Please, try again later."; break;//Internal error
			}
		} catch (Exception e) {
			message = "Error: Exception when connecting the server. Please, try again later.";//Exception
		}
		staticResponseHandler.onFailureContentApp(message);
	}

	/*
	 * Requests the ContentApp data from the API through the queue
	 */
	private void getContentAppByUUID(String contentapp_uuid) {
		//Sends the get message to de queue and makes the request
		sendApiGetMessage(createAPIURL(BASIC_CONTENTAPP), PelvarioQueueMethods.ContentAppByUUID);
	}	
	
	@Override
	/*
	 * Receives the UUID of the contentapp and sets it for their
	 * future use in other calls to the REST API (it also executes
	 * the method to verify its existence in the server)
	 */
	public void setContentAppUUID(String contentapp_uuid) {
		// The field has to be set before the request is built, because createAPIURL reads
		// contentapp_uuid to build the contentapp/ URL; the argument passed on to
		// getContentAppByUUID is not what ends up in the URL.
		this.contentapp_uuid = contentapp_uuid;
		getContentAppByUUID(contentapp_uuid); //Gets the contentapp
	}
	
	/*
	 * Sets the subcontent UUID for future uses
	 */
	public PelvarioResponse setSubContentUUID(String subcontent_uuid) {
		/*
		 * Checks that the value is valid, if not return appropiate value
		 */
		if (subcontent_uuid == null) {
			return PelvarioResponse.InvalidSubcontentUUID;
		}
		
		this.subcontent_uuid = subcontent_uuid;
		return PelvarioResponse.Valid;
	}
	
	/**
	 * Not checked for null. content_uuid is required by createGameplay(), sendVideoRawdata and
	 * sendEbookRawData, can stand in for the content app in login, and is cleared by logout.
	 */
	@Override
	/*
	 * Sets the content or content UUID for future uses
	 */
	public void setContentUUID(String content_uuid) {
		this.content_uuid = content_uuid;
	}

	/*
	 * On Success method called after the getPlayerByUUID is executed. It parses
	 * the player received, saves it in the player objects and then requests
	 * the tutor associated to the player.
	 */
	void onSuccessGetPlayerByUUID(int statusCode, JSONObject content) {
		String message;
		
		try {
			//put the content of the player into the object called json
			JSONArray jsonA = content.getJSONArray("objects");
			// Only the first match in objects is read. An empty list throws JSONException and is
			// reported through onFailureGetPlayerByUUID.
			JSONObject jsonO = jsonA.getJSONObject(0);
			fplayer.setPlayer_id(jsonO.getInt("id"));
			fplayer.setNickname(jsonO.get("nickname").toString());
			fplayer.setMonths(jsonO.getInt("months"));
			fplayer.setPlayer_uuid(jsonO.get("player_uuid").toString());
			fplayer.setSex(jsonO.getString("sex"));
			// tutor is a resource URI, for example "/api/v1/tutor/42/". split("/") drops the
			// trailing empty string and gives ["", "api", "v1", "tutor", "42"], so the last part,
			// 42, becomes the tutor id.
			String[] tutorIdParts = jsonO.get("tutor").toString().split("/");
			fplayer.setTutor_id(Integer.parseInt(tutorIdParts[tutorIdParts.length-1]));
			player.setMonths(jsonO.getInt("months"));
			player.setNickname(jsonO.get("nickname").toString());
			player.setUUID(jsonO.getString("player_uuid"));
			// The developer's player success callback does not fire here; it fires in
			// onSuccessGetTutorById once the tutor is known too. The "getPlayerByUUID" tag travels
			// with the queued GET so the tutor callbacks can pick the right failure callback.
			getTutorById(fplayer.tutor_id,"getPlayerByUUID");
		} catch (JSONException error) {
			message = "JSONError when parsing player/tutor.";
			Log.e(LOG_TAG, message);
			staticResponseHandler.onFailureGetPlayerByUUID(message);
		} 
	}
	
	/*
	 * Reports a generic failure when getting the player
	 */
	void onFailureGetPlayerByUUID() {
		String msg = "Failed to get the player from the Pelvario API.";
		Log.e(LOG_TAG, msg);
		staticResponseHandler.onFailureGetPlayerByUUID(msg);
	}
	/*
	 * Parses the common HTTP Exception errors for the onFailureGetPlayerByUUID
	 */
	void onFailureGetPlayerByUUID(Throwable error, JSONObject content) {
		String message = null;
		try {
			HttpResponseException httpError = (HttpResponseException)error;
			switch (httpError.getStatusCode()) {
				case 404: message = "Error: Wrong URL"; break;
				case 401: message = "Error: The api username or api_key may be incorrect."; break;
				case 403: message = "Error: The nickname of the player already exists for the given parent/teacher"; break;
				case 500: message = "Internal Error: Please, try again later."; break;
				default: message = "Error: Could not excecute the request. Please, try again later.";  break;
			}
		} catch (Exception e) {
			message = "Error: Exception when connecting the server. Please, try again later."; //Exception
		}
		staticResponseHandler.onFailureGetPlayerByUUID(message);
	}	


	/* 
	 * Sets the player UUID locally and requests the player from the API.
	 * On success, the tutor of the player is requested afterwards.
	 */
	private void getPlayerByUUID(String player_uuid) {
		// The uuid is written into player and fplayer before the request is queued, so the
		// selection changes at once, even if the lookup fails later. The path already contains
		// "?", so createAPIURL continues with "&".
		String PlayerURL = BASIC_PLAYER + "?player_uuid=" + player_uuid;
		
		player.setUUID(player_uuid);
		fplayer.setPlayer_uuid(player_uuid);
		
		//Sends the get message to de queue and makes the request
		sendApiGetMessage(createAPIURL(PlayerURL), PelvarioQueueMethods.PlayerByUUID);
	}
	
	@Override
	/*
	 * Sets the player by its UUID, requesting its data from the API.
	 * The default player UUID is not requested.
	 */
	public void setPlayerUUID(String player_uuid) {

		// The fallback timeout is cancelled first because an explicit uuid replaces the companion
		// app handshake. This happens even when the call then fails for a missing content app.
		receiverHandler.removeCallbacks(receiverRunnable);
		
		//Verifies contentapp exists
		if (contentapp_uuid == null) {
			staticResponseHandler.onFailureGetPlayerByUUID("Error: ContentApp cannot be null. Please, call the .setContentAppUUID(contentapp_uuid,responseHandler");
		} else {
			/*
			 * Debugging purposes
			 */
			if (Dbg.D) Log.i(LOG_TAG, "Entered setPlayerUUID: " + player_uuid);
			
			//TODO: Check for empty player_uuid
			if (player_uuid != defaultPlayerUUID) {
				// When the argument is the same defaultPlayerUUID string the SDK holds, no lookup
				// is made and no callback fires.
				getPlayerByUUID(player_uuid);
			}
		}
	}
	
	/**
	 * When the player is set by the Pelvario App, the UUIDs are
	 * sent in a Bundle that is received by the SDK in a specialised
	 * BroadcastReceiver by using the specified intent filters
	 * @param customReceiverName The name of the custom receiver
	 * @deprecated Use getPlayerUUIDFromApp() instead
	 * @see #getPlayerUUIDFromApp()
	 */
	@Deprecated
	public void getPlayerUUIDFromApp(String customReceiverName) { //TODO: Implement custom receivers in the SDK and cancel this specific one
		// The argument is ignored; the fixed PELVARIO_RECEIVER action is always the one used.
		getPlayerUUIDFromApp();
	}
	
	/**
	 * Handshake with the companion app: a placeholder player is set, a timeout is armed, and the
	 * app's service is started with the action to broadcast back on. The answer can only reach the
	 * ReceivePlayer that onResumePelvario registered, so onResumePelvario must have run first;
	 * otherwise only the timeout fires, after 10 seconds.
	 */
	@Override
	/**
	 * The SDK starts the customised receiver again and
	 * waits for the data to come by getting the
	 * selected UUIDs from the Pelvario App.
	 */
	public void getPlayerUUIDFromApp() {
		
		// The placeholder is set only when no player is selected yet. An already selected player
		// stays selected, and the timeout then only logs.
		if (fplayer.getPlayer_uuid() == null) {
			fplayer.setPlayer_uuid(defaultPlayerUUID);
			player.setUUID(defaultPlayerUUID);
		}
		
		/*
		 * Reset the UUID timer
		 */
		receiverHandler.removeCallbacks(receiverRunnable);
		
		// Removing the callback right before posting it again means repeated calls restart the 10
		// second window instead of queueing several fallbacks.
		receiverHandler.postDelayed(receiverRunnable, timeoutTimer);
		
		/*
		 * Launch the BroadcastReceiver Service in the Pelvario App
		 */
		Intent intent = new Intent(PELVARIOAPP_RECEIVER);
		// setPackage makes the service intent explicit; recent Android versions refuse to start a
		// service from an implicit intent.
		intent.setPackage("pelvario.Monodroid");
		// Tells the companion app which broadcast action to use for its reply.
		intent.putExtra("BroadCastToPelvario", PELVARIO_RECEIVER);
		context.startService(intent);
		/*
		 * Debugging purposes
		 */
		if (Dbg.D) Log.i(LOG_TAG, "Entered the getPlayerUUIDFromApp func. Waiting for reply.");
		
		return;
		
	}
	
	/*
	 * Called when a new player was created: refreshes the
	 * player list and notifies the end-user handler
	 */
	void onSuccessNewPlayer(int statusCode, JSONObject content) {
		// The new player is not selected here. The list refresh is queued first and the developer
		// is told of success right after, before the refreshed list arrives through
		// onSuccessPlayerList.
		refreshPlayerList();
		
		//Executes the rest of the success methods defined by the end-user
		staticResponseHandler.onSuccessNewPlayer();
	}
	
	/*
	 * Method that is called when the POST request where a new player
	 * is created is not succesfull. The error is mapped to a message
	 * for the end-user handler
	 */
	void onFailureNewPlayer(Throwable error, JSONObject content) {
		String message = null;
		try {
			HttpResponseException httpError = (HttpResponseException)error;
			switch (httpError.getStatusCode()) {
				case 404: message = "Error: Wrong URL"; break;
				case 401: message = "Error: The api username or api_key may be incorrect."; break;
				// For this request a 403 means the nickname is already taken for the tutor;
				// onFailureGetPlayerByUUID reuses the same text.
				case 403: message = "Error: The nickname of the player already exists for the given parent/teacher"; break;
				case 500: message = "Internal Error: Please, try again later."; break;
				default: message = "Error: Could not excecute the request. Please, try again later.";  break; //Internal error
			}
		} catch (Exception e) {
			message = "Error: Exception when connecting the server. Please, try again later.";  //Exception
		}
		staticResponseHandler.onFailureNewPlayer(message);
	}	
	
	@Override
	/*
	 * Creates a new player with unspecified sex ("U")
	 */
	public void newPlayer(String nickname, int months) {
		newPlayer(nickname,months, "U");
	}
	
	
	/*
	 * Creates a new player for the logged tutor. Verifies the ContentApp,
	 * the tutor and the given values, then sends the POST to the queue.
	 */
	@Override
	public void newPlayer(String nickname, int months, String sex) {
		// Checks run in order and only the first failure is reported. A logged-in tutor is needed
		// because the player is attached to tutor.getTutor_id(). sex is compared case-sensitively,
		// so "u" is refused.
		if (contentapp_uuid == null) {
			staticResponseHandler.onFailureNewPlayer("Error: ContentApp cannot be null. Please, call the .setContentAppUUID(contentapp_uuid,responseHandler");
		} else if (tutor.getTutor_uuid() == null) {
			staticResponseHandler.onFailureNewPlayer("Error: Cannot create a player without a tutor. If you want to create an Anonymous player, please call the newAnonymousPlayer function");
		} else if (nickname == null) {
			staticResponseHandler.onFailureNewPlayer("Error: Nickname cannot be empty.");
		} else if (months <= 0) {
			staticResponseHandler.onFailureNewPlayer("Error: Months cannot be negative or 0.");
		} else if (sex.equals("U") || sex.equals("B") || sex.equals("G")) {

			//Creates tutor URL for the POST
			String tutorURL = API_VERSION + BASIC_TUTOR + tutor.getTutor_id() + "/";
			
			//Creates the JSON to send in the POST
			JSONObject json = new JSONObject();
			try {
				json.put("nickname", nickname);
				json.put("months", months);
				// The tutor is sent as a relative URI, API_VERSION + "tutor/" + id + "/", for
				// example "/api/v1/tutor/42/", which has the same shape onSuccessGetPlayerByUUID
				// parses back into an id.
				json.put("tutor", tutorURL);
				json.put("sex",sex);
				// JSONObject.toString escapes "/" as "\/"; this replace turns
				// "\/api\/v1\/tutor\/42\/" back into "/api/v1/tutor/42/" in the body.
				String data = json.toString().replace("\\/","/");
				sendApiPostMessage(createAPIURL(BASIC_PLAYER), data, PelvarioQueueMethods.NewPlayer);
			} catch (JSONException error) {
				String message;
				message = "JSONError when parsing new player.";
				Log.e(LOG_TAG, message);
				staticResponseHandler.onFailureNewPlayer(message);
			} 
		} else {
			staticResponseHandler.onFailureNewPlayer("Error: Sex can only be U, B or G.");
		}
	}
	
	
	/*
	 * Called after the tutor of a player was obtained: saves the tutor
	 * data and notifies the end-user handler that the player was obtained.
	 */
	void onSuccessGetTutorById(int statusCode, JSONObject content, String calledBy) {
		String message;
		
		//TODO: replace this call by again "first layer" methods (only call the published and not published layers ==> 3 layers)
		
		try {
			//put the content of the tutor into the tutor object
			tutor.setTutor_id(content.getInt("id"));
			tutor.setSex(content.get("sex").toString());
			tutor.setTutor_uuid(content.get("userprofile_uuid").toString());
			// The getPlayerByUUID flow ends here: the developer's player success callback fires
			// only once both player and tutor have been stored.
			staticResponseHandler.onSuccessGetPlayerByUUID();
		}catch (JSONException error) {
			message = "JSONError when parsing player/tutor.";
			Log.e(LOG_TAG, message);
			staticResponseHandler.onFailureGetPlayerByUUID(message);
		} 
	}
	
	
	void onFailureGetTutorById(Throwable error, JSONObject content, String calledBy) {
		String message = null;
		
		try {
			HttpResponseException httpError = (HttpResponseException)error;
			switch (httpError.getStatusCode()) {
				case 404: message = "Error: Wrong URL. Tutor not obtained."; break;
				case 401: message = "Error: The api username or api_key may be incorrect."; break;
				case 500: message = "Internal Error: Please, try again later."; break;
				default: message = "Error: Could not excecute the request. Please, try again later.";  break;
			}
		} catch (Exception e) {
			message = "Error: Exception when connecting the server. Please, try again later."; //Exception
		}
		
		// calledBy picks the developer callback: the "newAnonymousPlayer" tag reports through
		// onFailureNewAnonymousPlayer, and any other tag through onFailureGetPlayerByUUID.
		if (calledBy.equals("newAnonymousPlayer")) {
			staticResponseHandler.onFailureNewAnonymousPlayer(message);
		} else {
			staticResponseHandler.onFailureGetPlayerByUUID(message);
		}
	}
	
	/**
	 * A GET has no body, so the calledBy tag is stored in the queue entry's body slot, and the
	 * tutor callbacks take a calledBy with the same values. Example: id 42 gives
	 * createAPIURL("tutor/42"), which has no "?", so the credentials begin with "?".
	 */
	private void getTutorById(int tutorID, String calledBy) {
	
		//Creates tutor URL for the GET to verify its existence
		String TutorURL = BASIC_TUTOR + tutorID;	
		
		//Sends the get message to de queue and makes the request; the request carries who called
		queue.save(createAPIURL(TutorURL), "GET", calledBy, PelvarioQueueMethods.TutorByID);
		queue.AquireQueueAccess();
	}
	
	/*
	 * Parses the created anonymous player, requests its tutor
	 * and returns the player to the end-user handler
	 */
	void onSuccessNewAnonymousPlayer(int statusCode, JSONObject content) {	
		String message;
		
		try {
			//Sets the values in the fplayer Object
			fplayer.setPlayer_id(content.getInt("id"));
			fplayer.setNickname(content.get("nickname").toString());
			fplayer.setMonths(content.getInt("months"));
			fplayer.setPlayer_uuid(content.get("player_uuid").toString());
			fplayer.setSex(content.get("sex").toString());
			String[] tutorIdParts = content.get("tutor").toString().split("/");
			fplayer.setTutor_id(Integer.parseInt(tutorIdParts[tutorIdParts.length-1]));
			// The tutor lookup is queued before the developer is notified. Its result arrives
			// later through onSuccessGetTutorById or onFailureGetTutorById with the
			// "newAnonymousPlayer" tag.
			getTutorById(fplayer.tutor_id,"newAnonymousPlayer");
			
			player.setUUID(content.getString("player_uuid"));
			player.setMonths(content.getInt("months"));
			player.setNickname(content.getString("nickname"));

			//finish 
			staticResponseHandler.onSuccessNewAnonymousPlayer(player);
		} catch (JSONException error) {
			message = "JSONError when parsing new anonymous player.";
			Log.e(LOG_TAG, message);
			staticResponseHandler.onFailureNewAnonymousPlayer(message);
		} 
	}

	/*
	 * Method called if after doing a POST request to create a new player, a failure occurs
	 */
	void onFailureNewAnonymousPlayer(Throwable error, JSONObject content) {
		String message = null;
		
		try {
			HttpResponseException httpError = (HttpResponseException)error;
			switch (httpError.getStatusCode()) {
				case 404: message = "Error: Wrong URL"; break;
				case 401: message = "Error: The api username or api_key may be incorrect."; break;
				case 500: message = "Internal Error: Please, try again later."; break;
				default: message = "Error: Could not excecute the request. Please, try again later.";  break;
			}
		} catch (Exception e) {
			message = "Error: Exception when connecting the server. Please, try again later."; //Exception
		}
		
		//Returns the failure code to the end-user
		staticResponseHandler.onFailureNewAnonymousPlayer(message);
	}	

	
	/*
	 * Overloaded method without a sex attribute - with no tutor, for
	 * creating Anonymous Players
	 */
	@Override
	public void newAnonymousPlayer(String nickname, int months) {
		newAnonymousPlayer(nickname,months, "U");
	}

	@Override
	public void newAnonymousPlayer(String nickname, int months, String sex) {
		
		// Same value checks as newPlayer, but no content app or logged-in tutor is required and no
		// tutor field is sent.
		if (nickname == null) {
			staticResponseHandler.onFailureNewAnonymousPlayer("Error: Nickname cannot be empty.");
		} else if (months <= 0) {
			staticResponseHandler.onFailureNewAnonymousPlayer("Error: Months cannot be negative or 0.");
		} else if (sex.equals("U") || sex.equals("B") || sex.equals("G")) {
			//Creates the JSON to send in the POST to new player
			JSONObject json = new JSONObject();
			try {
				json.put("nickname", nickname);
				json.put("months", months);
				json.put("sex",sex);
				String data = json.toString();
				sendApiPostMessage(createAPIURL(BASIC_PLAYER), data, PelvarioQueueMethods.NewAnonymousPlayer);
			} catch (JSONException je) {
				String message = "JSONError when creating new anonymous player.";
				Log.e(LOG_TAG, message);
				staticResponseHandler.onFailureNewAnonymousPlayer(message);
			}
		} else {
			staticResponseHandler.onFailureNewAnonymousPlayer("Error: Sex can only be U, B or G.");
		}
	}	

	
	/*
	 * Finds the player with the given uuid in the local list and
	 * uses its data to set the selected player.
	 */
	private void assignPlayerByUUID(String player_uuid){
		// Linear search. selectPlayer calls it only after uuidlist.contains succeeded, and
		// uuidlist and fplayers are filled together by onSuccessRefreshPlayerList, so a match is
		// found in that path.
		boolean found = false;
		int indice = 0;

		while (found == false) {
			if (fplayers.get(indice).getPlayer_uuid().equals(player_uuid)) {
				found=true;
				// fplayer becomes the list's own object, so later writes to fplayer, for example
				// by restartPlayer, also change that list entry. player keeps its instance and
				// only its fields are copied.
				fplayer = fplayers.get(indice);
			    player.setNickname(fplayers.get(indice).getNickname());
			    player.setMonths(fplayers.get(indice).getMonths());
			    player.setUUID(fplayers.get(indice).getPlayer_uuid());			    	
			} else {
				indice++;
			}
		}
	}	
	
	
	/*
	 * Parses the updated player list received after refreshPlayerList(),
	 * saving each player in the local lists, and returns the list to
	 * the end-user handler.
	 */
	void onSuccessRefreshPlayerList(int statusCode, JSONObject content) {
		String message;
		
		try {
			// The three lists are cleared before parsing, so a JSON error partway through leaves
			// only the players parsed before it, and the failure callback is called instead of the
			// list callback.
			players.clear();
			fplayers.clear();
			uuidlist.clear();
			JSONObject json_player;
			JSONArray objectsArray = content.getJSONArray("objects");
			for (int i=0;i<objectsArray.length();i++) {
				json_player = objectsArray.getJSONObject(i);
				uuidlist.add(json_player.getString("player_uuid"));
				
				//Saves data in a more extended object, of type FullPlayer
				FullPlayer fplayer = new FullPlayer();
				fplayer.setNickname(json_player.get("nickname").toString());
				fplayer.setMonths(json_player.getInt("months"));
				fplayer.setPlayer_id(json_player.getInt("id"));
				fplayer.setPlayer_uuid(json_player.getString("player_uuid"));
				fplayer.setSex(json_player.get("sex").toString());
				// The tutor id comes from the logged-in tutor, not from the JSON entry.
				fplayer.setTutor_id(tutor.getTutor_id());
				fplayers.add(fplayer);
				//Saves data in the normal Player object, to be sent to client site
				Player player = new Player();
				player.setNickname(json_player.get("nickname").toString());
				player.setMonths(json_player.getInt("months"));
				player.setUUID(json_player.getString("player_uuid"));
				players.add(player);
			}
			// The list is passed by reference: the next refresh or a logout clears and refills the
			// same object the developer received.
			staticResponseHandler.onSuccessPlayerList(players);
		} catch (JSONException error) {
			message = "JSONError when parsing updated player list.";
			Log.e(LOG_TAG, message);
			staticResponseHandler.onFailurePlayerList(message);
		} 
	}
	
	/*
	 * Method called in case a failure occurs in the refresh
	 * of the player list in the refreshPlayerList() function
	 */
	void onFailureRefreshPlayerList(Throwable error, JSONObject content) {
		String message = null;
		
		try {
			HttpResponseException httpError = (HttpResponseException)error;
			switch (httpError.getStatusCode()) {
				case 404: message = "Error: Wrong URL."; break;
				case 401: message = "Error: Api username or api_key may be incorrect."; break;
				case 500: message = "Internal Error: Please, try again later."; break;
				default: message = "Error: Could not excecute the request. Please, try again later."; break;
			}
		} catch (Exception e) {
			message = "Error: Exception when connecting the server. Please, try again later."; //Exception
		}
		//Returns the failure code to the end-user
		staticResponseHandler.onFailurePlayerList(message);
	}	

	
	/*
	 * Requests the updated list of the players of the
	 * tutor who is logged in the system
	 */
	@Override
	public void refreshPlayerList() {
		// -1 is the logged-out value written by restart and restartTutor.
		if (tutor.getTutor_id() == -1) {
			staticResponseHandler.onFailurePlayerList("Error: not logged yet.");
		} else {
			// The tutor filter is added after createAPIURL has finished its query part, giving for
			// example "...&contentapp_uuid=C&tutor=42".
			String PlayerURL = createAPIURL(BASIC_PLAYER) + "&tutor=" + tutor.getTutor_id();
			
			//Sends the get message to de queue and makes the request
			sendApiGetMessage(PlayerURL,PelvarioQueueMethods.RefreshPlayers);
		}
	}
	
	
	/*
	 * Returns the current players list, or null if it is empty
	 */
	@Override
	public List<Player> getPlayerList() {
		// An empty list is returned as null, so callers have to check for null rather than call
		// isEmpty.
		if (players.isEmpty()) {
			return null;
		}
		return players;
	}	

	
	/*
	 * Method that allows access to all data from the player
	 * currently being by the application. This works based on the player
	 * previously selected by a function called selectPlayer(player_uuid);
	 * It could happen that accidentally a player in '0' is selected so
	 * this method makes sure that the information that will be returned
	 * is correct. If the playerUUID has value it is returned to the user
	 */
	@Override
	public Player getSelectedPlayer() {
		
		//Checks whether the user has a valid player selected
		if(player.getUUID() == null) {
			return null;
		}
		return player;
	}
	

	/*
	 * Method that receives as a parameter a String with the UUID of a player.
	 * If this player belongs to the tutor who is logged into the application
	 * then this player will be selected for the application, otherwise an
	 * IllegalArgumentException is thrown.
	 */
	@Override
	public void selectPlayer(String player_uuid) throws IllegalArgumentException {
		
		/*
		 * Throws an exception if the tutor has not yet logged in.
		 */
		if (tutor.getTutor_uuid() == null) {
			throw new IllegalArgumentException("Error: Tutor not selected yet. Please, log in before selecting a player.");
		}
		
		/*
		 * Throws an exception if the UUID has not been correctly selected.
		 */
		if (!uuidlist.contains(player_uuid)) {
			// uuidlist holds only the players from the last successful refresh, so a player
			// created since then cannot be selected until the refresh triggered by
			// onSuccessNewPlayer has completed.
			throw new IllegalArgumentException("Error: The provided UUID didn't match any player.");
		}
		
		/*
		 * Assigns the player that is used during the execution of the application.
		 */
		assignPlayerByUUID(player_uuid);
	}
	
	/*
	 * Saves the id of the created gameplay and notifies the end-user handler
	 */ 
	void onSuccessCreateFinalGameplay(int statusCode, JSONObject content) {
		try {
			// gameplay_uuid was set when the request was queued, and only the id arrives here, so
			// events can be recorded and timed before this answer comes back.
			gameplay_id = content.getInt("id");
			
		} catch (JSONException error) {
			staticResponseHandler.onFailureCreateGameplay("JSON Exception. PlayerID: " + fplayer.player_id + " . ContentAppId: " + contentapp_id);
			// An answer without an id rolls back the local gameplay with restartGameplay, which
			// returns to the outer gameplay if one was parked.
			restartGameplay(); //Reset the current gameplay values
			return;
		}
		staticResponseHandler.onSuccessCreateGameplay();
	}

	void onFailureCreateFinalGameplay(Throwable error, JSONObject content){
		String message = null;
		
		// Local gameplay state is rolled back before the error is mapped, so createGameplay can be
		// called again from the developer's failure callback.
		restartGameplay(); //Reset the current gameplay values
		try {
			HttpResponseException httpError = (HttpResponseException)error;
			switch (httpError.getStatusCode()) {
				case 404: message = "Error: Wrong URL."; break;
				case 403: message = "Error: Most likely wrote a wrong URL."; break;
				case 401: message = "Error: The api username or api_key may be incorrect."; break;
				case 500: message = "Internal Error: Please, try again later."; break;
				default: message = "Error: Could not excecute the request. Please, try again later."; break;
			}
		} catch (Exception e) {
			message = "Error: Exception when connecting the server. Please, try again later."; //Exception
		}
	    staticResponseHandler.onFailureCreateGameplay(message);
	}
	
	/**
	 * Builds the body of the create request with a gameplay_uuid generated on the device. The
	 * request is queued and the uuid stored at once, so the gameplay counts as open before the
	 * server has answered.
	 */
	private void createFinalGameplay() {
		String player_uuid = fplayer.getPlayer_uuid();
		
		JSONObject json = new JSONObject();
		try {
			json.put("contentapp_uuid", contentapp_uuid);
			json.put("player_uuid", player_uuid);
			json.put("is_playing", true);
			/*
			 * If this new Gameplay is part of an EBook Gameplay, save this data
			 * then reset the Rawdata to start a new one for the inner Gameplay
			 */
			if (gameplay_uuid != null) {

				if (Dbg.D) Log.i(LOG_TAG, "--- Stored previously existing Ebook Gameplay ---");
				
				// The new gameplay is linked to the open one through parent_gp. The open
				// gameplay's id, uuid and rawdata objects are then parked in the *_ebook fields,
				// and fresh rawdata objects collect the child's events.
				json.put("parent_gp", gameplay_uuid);
				gameplay_ebook_id = gameplay_id;
				gameplay_ebook_uuid = gameplay_uuid;
				rawdata_ebook = rawdata;
				rawdataVars_ebook = rawdataVars;
				rawdata = new Rawdata(legacy);
				rawdataVars = new RawdataVars();
			}
			// randomUUID's 36-character form loses its four dashes, leaving 32 hex digits.
			gameplay_uuid = UUID.randomUUID().toString().replace("-", ""); //Generate uuid randomly
			json.put("gameplay_uuid", gameplay_uuid);
			
			//Debugging purposes
			if (Dbg.D) Log.i(LOG_TAG, "--- Creating new Gameplay  " + gameplay_uuid + " ---");
			
			//Sends post message to the queue
			String data = json.toString().replace("\\","");
			// Removing every backslash undoes org.json's "\/" escaping. It would remove any other
			// escape as well, so only plain values such as these uuids and the boolean belong in
			// this body.
			sendApiPostMessage(createAPIURL(UUID_GAMEPLAY), data, PelvarioQueueMethods.CreateGameplay);
			
			//If this new Gameplay is part of an EBook Gameplay, save this data
			//then reset the Rawdata to start a new one for the inner Gameplay
			if (gameplay_id != -1) {
				gameplay_ebook_id = gameplay_id;
				gameplay_ebook_uuid = gameplay_uuid;
				rawdata_ebook = rawdata;
				rawdataVars_ebook = rawdataVars;				
				rawdata = new Rawdata(legacy);
				rawdataVars = new RawdataVars();
			}
		} catch (Exception ex) {
			// Any exception, not only JSONException, is reported as a create failure.
			staticResponseHandler.onFailureCreateGameplay("JSON Exception. PlayerID: " + fplayer.getPlayer_uuid() + " . ContentAppId: " + contentapp_uuid);
		}
	}
	
	/*
	 * Creates a new gameplay for the given subcontent UUID, if a player
	 * is selected and no other gameplay is open.
	 */ 	
	@Override
	public void createGameplay(String subcontent_uuid) {
		// Checks run in this order. subcontent_uuid is stored only when the gameplay is really
		// created, and sendGameRawData requires it later.
		if (subcontent_uuid == null) {
			staticResponseHandler.onFailureCreateGameplay("Error: SubContent UUID not informed yet");
		} else if (fplayer.getPlayer_uuid() == null) {
			staticResponseHandler.onFailureCreateGameplay("Error: Player not selected yet.");
		} else if (gameplay_uuid == null) {
			this.subcontent_uuid = subcontent_uuid;
			createFinalGameplay();
		} else {
			staticResponseHandler.onFailureCreateGameplay("Error: A Gameplay is alredy open. Please, close it before opening more gameplays.");
		}
	}
	
	/*
	 * Creates a new gameplay for the current content, if a player
	 * is selected and no other gameplay is open.
	 */
	@Override
	public void createGameplay() {
		// Version without subcontent, meant for use with sendEbookRawData, which needs
		// content_uuid but not subcontent_uuid; subcontent_uuid is left unchanged.
		if (fplayer.getPlayer_uuid() == null) {
			staticResponseHandler.onFailureCreateGameplay("Error: Player not selected yet.");
		} else if (content_uuid == null) {
			staticResponseHandler.onFailureCreateGameplay("Error: Content UUID not informed yet");
		} else if (gameplay_uuid == null) {
			createFinalGameplay();
		} else {
			staticResponseHandler.onFailureCreateGameplay("Error: A Gameplay is alredy open. Please, close it before opening more gameplays.");
		}
	}
	
	
	void onSuccessCloseGameplay(int statusCode, JSONObject content) {
		//Calls the end-user specified success function
		staticResponseHandler.onSuccessCloseGameplay();
	}
	void onFailureCloseGameplay(Throwable error, JSONObject content) {
		String message = null;
		
		try {
			HttpResponseException httpError = (HttpResponseException)error;
			switch (httpError.getStatusCode()) {
				case 404: message = "Error: Wrong URL."; break;
				case 403: message = "Error: Most likely wrote a wrong URL."; break;
				case 401: message = "Error: The api username or api_key may be incorrect."; break;
				case 500: message = "Internal Error: Please, try again later."; break;
				default: message = "Error: Could not excecute the request. Please, try again later."; break;
			}
		} catch (Exception e) {
			message = "Error: Exception when connecting the server. Please, try again later."; //Exception
		}
		
		//Calls the end-user specified function with corresponding error message
		staticResponseHandler.onFailureCloseGameplay(message);
	}
	
	
	/*
	 * Closes the current gameplay without sending its rawdata, which is
	 * sent by the rawdata methods, and resets the gameplay values.
	 */

	@Override
	public void closeGameplay() {
		// The finish request is queued and restartGameplay runs right away, without waiting for
		// the answer. Rawdata is not sent by this call, so sendGameRawData or sendEbookRawData has
		// to run first, while gameplay_uuid is still set.
		if (gameplay_uuid == null) {
			staticResponseHandler.onFailureCloseGameplay("Error: Gameplay not created.");
		} else {
			
			// Gives the path "gameplay/uuid/finish/"; the gameplay is identified only by the uuid
			// in the body.
			String GameplayURI = UUID_GAMEPLAY + "finish/";
			
			JSONObject json = new JSONObject();
			try {
				json.put("gameplay_uuid", gameplay_uuid);
				String data = json.toString().replace("\\","");
				sendApiPostMessage(createAPIURL(GameplayURI), data, PelvarioQueueMethods.CloseGameplay);
			} catch (JSONException je) {
				staticResponseHandler.onFailureCloseGameplay("JSON Exception. PlayerUUID: " + fplayer.getPlayer_uuid());
			}
			//Restores the variables for future gameplays
			restartGameplay();
		}
	}
	
	
	
	/*
	 * Saves the tutor data received at login, notifies the end-user
	 * handler and then requests the tutor's player list.
	 */ 
    void onSuccessLogin(int statusCode, JSONObject content) {
	    String message;

		try {
			//save json obj
			JSONObject object_profile = content.getJSONObject("profile");
			// The login answer keeps the tutor under profile. Once id and uuid are stored,
			// newPlayer, selectPlayer and refreshPlayerList treat the tutor as logged in.
			tutor.setTutor_id(object_profile.getInt("id"));
			tutor.setTutor_uuid(object_profile.get("userprofile_uuid").toString());
			tutor.setSex(object_profile.get("sex").toString());
			staticResponseHandler.onSuccessLogin();
			// The developer hears of the login before the player list is requested; the list
			// arrives separately through onSuccessPlayerList or onFailurePlayerList.
			refreshPlayerList();
		} catch (JSONException error) {
			message = "JSONError when parsing tutor at login.";
			Log.e(LOG_TAG, message);
			staticResponseHandler.onFailureLogin(message);
		} 
	}
	
	void onFailureLogin(Throwable error, JSONObject content) {
	    String message = null;
	    
	    try {
		    HttpResponseException httpError = (HttpResponseException)error;
	    	
			switch(httpError.getStatusCode()) {
				case 404: message = "Error: Wrong URL."; break;
				// Here 403 means the account is valid but is not a tutor or is deactivated, unlike
				// the wrong-URL meaning it has in other callbacks.
				case 403: message = "Error: The credentials correspond to a user other than a tutor (parent/teacher), or the user is deactivated."; break;
				case 401: message = "Error: The username and password do not match in the database."; break;
				case 500: message = "Internal Error: Please, try again later."; break;
				default: message = "Error: Could not excecute the request. Please, try again later."; break;
			}
		} catch (Exception e) {
			message = "Error: Exception when connecting the server. Please, try again later."; //Exception
		}
		staticResponseHandler.onFailureLogin(message);
	}
	
	/*
	 * Method that is in charge of creating the login request to the application using
	 * the user and the password saved in the JSON object
	 */
	@Override
	public void login(String username, String password) {
		//verify that a contentapp or content has been set
		if (contentapp_uuid == null && content_uuid == null) {
			// Either contentapp_uuid or content_uuid is enough to allow the login.
			staticResponseHandler.onFailureLogin("Error: ContentApp cannot be null. Please, call the .setContentAppUUID(contentapp_uuid,responseHandler");
		} else {
			JSONObject json = new JSONObject();
			try {
				// Username and password travel in the POST body, while the API credentials travel
				// in the query string that createAPIURL builds.
				json.put("username", username);
				json.put("password", password);
				String data = json.toString();
				sendApiPostMessage(createAPIURL(BASIC_LOGIN), data, PelvarioQueueMethods.Login);
			} catch (JSONException error) {
				String message;
				message = "JSONError when preparing data for login.";
				Log.e(LOG_TAG, message);
				staticResponseHandler.onFailureLogin(message);
			}
		}
	}
	
	/*
	 * When this method is received all the structures containing the list of 
	 * players is erased and the variables relating to the tutor and some 
	 * values of the current or selected player are reseted to null values.
	 */
	void onSuccessLogout(int statusCode, JSONObject content) {
		// restart clears content_uuid and the tutor markers, restartPlayersList the lists,
		// restartPlayer the selected player, and restartTutor the rest of the tutor.
		// contentapp_uuid, the credentials and any open gameplay are kept.
		restart();
		restartPlayersList();
		restartPlayer();
		restartTutor();
		//Call the success method specified by the end-user to end up the logout.
		staticResponseHandler.onSuccessLogout();
	}
	
	void onFailureLogout(Throwable error, JSONObject content) {
		String message = null;
			
		try {
			HttpResponseException httpError = (HttpResponseException)error;
			switch(httpError.getStatusCode()) {
				case 401: message = "Error: The Api user or the api_key are incorrect. Please, check you credentials."; break;
				case 500: message = "Internal Error: Please, try again later."; break;
				default: message = "Error: Cannot logout. Please, try again later."; break;
			}
		} catch (Exception e) {
			message = "Error: Exception when connecting the server. Please, try again later."; //Exception
		}
		
		//Returns the error message to the user
		staticResponseHandler.onFailureLogout(message);
	}
	
	
	/*
	 * Sends the logout request to the queue
	 */
	@Override
	public void logout() {
		// Local state stays as it is until the answer reaches onSuccessLogout, so the tutor and
		// player remain usable while the request is pending and after a failed logout.
		sendApiGetMessage(createAPIURL(BASIC_LOGOUT), PelvarioQueueMethods.Logout);
	}
	
	
	/*
	 * Verifies that the subcategory belongs to the given category. Used by
	 * addElement(), addSound() and addDynamicField().
	 */
	private PelvarioResponse checkCategories(String category, String subcategory) {
		// A category that matches no branch falls through and returns Valid, so callers first
		// check possibleCategories. Example: ("animal", "dog") gives Valid and ("animal", "car")
		// gives InvalidElementSubcategory.
		if (category.equals("polygon")) {
			if (!rawdataVars.possiblePolygonSubcategories.contains(subcategory)) {
				return PelvarioResponse.InvalidElementSubcategory;
			} 
		} else if (category.equals("animal")) {
			if (!rawdataVars.possibleAnimalSubcategories.contains(subcategory)) {
				return PelvarioResponse.InvalidElementSubcategory;
			} 
		} else if (category.equals("person")) {
			if (!rawdataVars.possiblePersonSubcategories.contains(subcategory)) {
				return PelvarioResponse.InvalidElementSubcategory;
			} 
		} else if (category.equals("object")) {
			if (!rawdataVars.possibleObjectSubcategories.contains(subcategory)) {
				return PelvarioResponse.InvalidElementSubcategory;
			} 
		} else if (category.equals("puzzle")) {
			if (!rawdataVars.possiblePuzzleSubcategories.contains(subcategory)) {
				return PelvarioResponse.InvalidElementSubcategory;
			} 
		} else if (category.equals("bodypart")) {
			if (!rawdataVars.possibleBodyPartsSubcategories.contains(subcategory)) {
				return PelvarioResponse.InvalidElementSubcategory;
			} 
		} else if (category.equals("presence")) {
			if (!rawdataVars.possiblePresenceSubcategories.contains(subcategory)) {
				return PelvarioResponse.InvalidElementSubcategory;
			} 
		} else if (category.equals("plant")) {
			if (!rawdataVars.possiblePlantSubcategories.contains(subcategory)) {
				return PelvarioResponse.InvalidElementSubcategory;
			} 
		} else if (category.equals("drawing")) {
			if (!rawdataVars.possibleDrawingSubcategories.contains(subcategory)) {
				return PelvarioResponse.InvalidElementSubcategory;
			} 
		} else if (category.equals("musicalinstrument")) {
			if (!rawdataVars.possibleMusicalInstrumentSubcategories.contains(subcategory)) {
				return PelvarioResponse.InvalidElementSubcategory;
			} 
		} else if (category.equals("vehicle")) {
			if (!rawdataVars.possibleVehicleSubcategories.contains(subcategory)) {
				return PelvarioResponse.InvalidElementSubcategory;
			} 
		}
		return PelvarioResponse.Valid;
	}
	
	/*
	 * Method that resets the variables of "tutor", "tutoruid" and "contentuuid"
	 */
	private void restart() {
		content_uuid = null;
		tutor.tutor_uuid = null;
		tutor.tutor_id = -1;
	}
	
	/*
	 * Method that resets the variables players list and uuidlist containing the information about 
	 * all players, this are the long lists containing every previous data of the players.
	 */
	private void restartPlayersList() {
		// fplayers is left as it is. selectPlayer cannot reach it while uuidlist is empty, and the
		// next refresh rebuilds it.
		players.clear();
		uuidlist.clear();
	}	

	/*
	 * Resets the values of the selected player
	 */
	private void restartPlayer() {
		// These are the values the rest of the class reads as "no player selected": a null uuid
		// blocks createGameplay and sendVideoRawdata. fplayer may be the same object as an
		// fplayers entry, which is then reset too.
		fplayer.setMonths(0);
		fplayer.setNickname(null);
		fplayer.setPlayer_id(-1);
		fplayer.setPlayer_uuid(null);
		fplayer.setSex("U");
		fplayer.setTutor_id(0);
		player.setUUID(null);
		player.setMonths(0);
		player.setNickname(null);
	}	
	
	/**
	 * Resets the current values of the tutor object
	 */
	private void restartTutor() {
		// tutor_id -1 is the value refreshPlayerList checks for, and a null tutor_uuid is the
		// value newPlayer and selectPlayer check for.
		tutor.setTutor_id(-1);
		tutor.setTutor_uuid(null);
		tutor.setSex("U");
		tutor.setchildren(null);
	}
	
	/*
	 * Method that resets the variables related to the gameplay
	 */
	private void restartGameplay() {
		// subcontent_uuid is cleared even when control returns to an outer gameplay.
		subcontent_uuid = null;
		
		//If the current Gameplay is part of an open Ebook Gameplay, this
		//Ebook Gameplay has to be resumed and its identifiers used
		if (gameplay_ebook_uuid != null) {
			// Returns to the parked outer gameplay: its uuid, id and rawdata become current again,
			// so later events and sends go to it.
			gameplay_uuid = gameplay_ebook_uuid;
			gameplay_id = gameplay_ebook_id;
			rawdataVars = rawdataVars_ebook;
			rawdata = rawdata_ebook;
		} else {
			gameplay_uuid = null;
			gameplay_id = -1;
		}
	}

	/*
	 * Returns the milliseconds elapsed since startPlaying() was
	 * called, or 0 if it has not been called yet.
	 */
	private long getTimestamp() {
		long timestamp;
		// Milliseconds since startPlaying. Example: startPlaying at epoch time 1 000 000 ms and an
		// event at 1 002 500 ms gives 2500.
		if (rawdataVars.startRawdata != -1) {
			timestamp = System.currentTimeMillis() - rawdataVars.startRawdata;	
		} else {
			timestamp = 0;
		}
		return timestamp;
	}
	
	/*
	 * Method that starts the timestamp of everything related to the Rawdata
	 * @METHOD: the reality is that it only changes the variable "startRawData" so it is 
	 * the method that triggers the saving of the moment in which the timestamp is requested
	 */
	@Override
	public PelvarioResponse startPlaying() {
		// Only checks that a gameplay uuid exists. Calling it again moves the reference time, so
		// events recorded before and after that call are measured from different origins.
		if (gameplay_uuid == null) {
			if (Dbg.D) Log.w(LOG_TAG, "Null Gameplay UUID sent");
			return PelvarioResponse.GameplayNotCreated;
		} else {
			rawdataVars.startRawdata = System.currentTimeMillis();
			return PelvarioResponse.Valid;
		}
	}
	
	/*
	 * Restores this vital lists and the long variables to reuse for other gameplays
	 */
	private void resetStartPlaying() {
		// Runs in the constructor and after every gameplay rawdata send, on the current
		// rawdataVars only. Declared element and sound ids are forgotten, so they have to be added
		// again before later events can refer to them, and startPlaying is needed again for
		// non-zero timestamps.
		rawdataVars.element_ids.clear();
		rawdataVars.sound_ids.clear();
		rawdataVars.startRawdata = -1;
		rawdataVars.startDragging = -1;
		rawdataVars.multipleAddTimestamp = -1;
		rawdataVars.order_TNO = 0;
		rawdataVars.order_TOO = 0;
		rawdataVars.order_dragging = 0;
		rawdataVars.element_id = null;
		rawdataVars.pos_dragging = null;
		rawdataVars.order_anim = 0;
		rawdataVars.tempAnim_ids.clear();
		rawdataVars.tempAnim.clear();
	}
	
	/*
	 * Saves the quantity of successes in the rawdata.
	 * Negative values are rejected.
	 */
	@Override
	public PelvarioResponse setSuccesses(int successes) {
		// Zero is accepted; for a negative value nothing is stored and NegativeInteger is
		// returned.
		if(successes < 0){
			if (Dbg.D) Log.w(LOG_TAG, "Negative amount of successes");
			return PelvarioResponse.NegativeInteger;
		} else {
			rawdata.setSuccesses(successes);
			return PelvarioResponse.Valid;
		}
	}
	
	
	

	/*
	 * Saves the quantity of failures in the rawdata.
	 * Negative values are rejected.
	 */
	@Override
	public PelvarioResponse setFailures(int fails) {
		if(fails < 0){
			if (Dbg.D) Log.w(LOG_TAG, "Negative amount of failures");
			return PelvarioResponse.NegativeInteger;
		} else {
			rawdata.setFails(fails);
			return PelvarioResponse.Valid;
		}
	}
	
	
	/*
	 * Validates the given Element (id, position, categories, type, visual type
	 * and dimension), builds its JSON object and adds it to the rawdata.
	 */
	@Override
	public PelvarioResponse addElement(Element element) {
		// Checks run in a fixed order and stop at the first error, which records nothing. An
		// unknown category or a subcategory that does not fit is, however, rewritten to
		// object/other on the caller's own Element before the type checks run.
		if (element == null) {
			if (Dbg.D) Log.w(LOG_TAG, "Added null Element");
			return PelvarioResponse.EmptyElement;
		}
		
		//Checks if ID is unique
		if (rawdataVars.element_ids.contains(element.getId())) {
			// Ids are compared exactly as given here, while taps, drags, startAnimation,
			// endAnimation and setEvaluate lower-case the id before they look it up, so an element
			// meant to be referred to later has to be declared in lower case.
			if (Dbg.D) Log.w(LOG_TAG, "Repeated element: " + element.getId());
			return PelvarioResponse.NonUniqueElementId;	
		}
			
		/*
		 * Checks that the Element's position  does not exceed  the  Device  
		 * Screen, condition that would make overlapping invisible Elements!
		 */
		if ((element.getPos().get(0) > w_dev) || (element.getPos().get(1) > h_dev)) {
			// Only upper bounds are checked, so negative coordinates pass. Before setDeviceInfo
			// both bounds are 0 and any positive coordinate fails. Example with w_dev 1080: x 1080
			// passes and x 1081 fails.
			if (Dbg.D) Log.w(LOG_TAG, "Element positions exceed the Device Screen");
			return PelvarioResponse.InvalidElementPosition;
		}

		/*
		 * Checks that the Element's  category  and subcategory  are valid, 
		 * and if not uses the default values
		 */
		if (element.getCategory() != null) {
			// An unknown category replaces both fields with the defaults. A null category is left
			// null and also skips the subcategory check below.
			if(!rawdataVars.possibleCategories.contains(element.getCategory())) {
				if (Dbg.D) Log.w(LOG_TAG, "Invalid Element category");
				element.setCategory(defaultCategory);
				element.setSubcategory(defaultSubcategory);
			}
		}
		if (element.getSubcategory() != null && element.getCategory() != null) {
			// Example: category animal with subcategory car is rewritten to object/other and the
			// element is still accepted.
			if (!checkCategories(element.getCategory(), element.getSubcategory()).equals(PelvarioResponse.Valid)) {
				if (Dbg.D) Log.w(LOG_TAG, "Invalid Element subcategory");
				element.setCategory(defaultCategory);
				element.setSubcategory(defaultSubcategory);
			}
		}

		/*
		 * Checks that the Element's  type and visual_type are valid, 
		 * and if not returns an error
		 */		
		if (!rawdataVars.possibleElementTypes.contains(element.getType())) {
			// A null value is never contained in these lists, so a missing type, visual type or
			// dimension is rejected as well.
			if (Dbg.D) Log.w(LOG_TAG, "Invalid Element type");
			return PelvarioResponse.InvalidElementType;	
		}
		if (!rawdataVars.possibleElementSubTypes.contains(element.getVisual_type())) {
			if (Dbg.D) Log.w(LOG_TAG, "Invalid Element subtype");
			return PelvarioResponse.InvalidElementSubType;	
		}
		if (!rawdataVars.possibleElementDimensions.contains(element.getDimension())) {
			if (Dbg.D) Log.w(LOG_TAG, "Invalid Element dimensions");
			return PelvarioResponse.InvalidElementDimension;	
		}
		
		long appears;
		// A single add uses the current time since startPlaying; inside a batch every item reuses
		// the batch's timestamp.
		if (rawdataVars.multipleAddTimestamp == -1) {
			appears = getTimestamp(); //single add: uses the current timestamp
		} else { //if this is an addElements call then don't modify the timer!
			appears = rawdataVars.multipleAddTimestamp;
		}
		
		// The id is registered before the JSON is built, so after a JSONException it stays taken
		// and a retry with the same id gets NonUniqueElementId.
		rawdataVars.element_ids.add(element.getId());
		JSONObject object_elem = new JSONObject();
		try {
			object_elem.put("id", element.getId());
			object_elem.put("type", element.getType());
			object_elem.put("visual_type", element.getVisual_type());
			object_elem.put("dimension", element.getDimension());
			JSONObject size = new JSONObject();
			// size must have at least two entries, w and h; a third becomes z, and more are
			// ignored.
			size.put("w", element.getSize().get(0));
			size.put("h", element.getSize().get(1));
			if(element.getSize().size() > 2){
				size.put("z", element.getSize().get(2));
			}
			object_elem.put("size", size);	
			object_elem.put("color", element.getColor());
			object_elem.put("category", element.getCategory());
			object_elem.put("subcategory", element.getSubcategory());
			// A missing z coordinate is written as 0, so 2D elements still carry a z_pos.
			object_elem.put("x_pos", element.getPos().get(0));
			object_elem.put("y_pos", element.getPos().get(1));
			if(element.getPos().size() > 2){
				object_elem.put("z_pos", element.getPos().get(2));
			} else {
				object_elem.put("z_pos", 0);
			}
			object_elem.put("visibility", element.getVisibility());
			object_elem.put("alpha", element.getAlpha());
			object_elem.put("appears", appears);
			
				
			//Adds all the Element's DynamicFields to the array 
			JSONArray d_fields_array = new JSONArray();
			// Extra fields are serialized by parseDynamicField without the category, type and
			// value checks that addDynamicField applies.
			for (int i=0; i < element.getExtra_fields().size(); i++) {
				d_fields_array.put(parseDynamicField(element.getExtra_fields().get(i)));
			}	
			object_elem.put("extra_fields", d_fields_array);
			
			//Adds  the  Element's  object to the rawdata
			rawdata.setElement(object_elem);
			
			if (Dbg.D) Log.i(LOG_TAG, "Added element: '" + element.getId() + "'");
		} catch (JSONException e) {
			Log.e(LOG_TAG, "JSONError when adding single element from list.");
			return PelvarioResponse.JSONError;					
		}	
		return PelvarioResponse.Valid;
	}
		
	
	@Override
	/*
	 * Method that receives from the parameter an array of Element.
	 * Foreach Element, it calls the method addElement(), and if an 
	 * error occurs returns it
	 */
	public PelvarioResponse addElements(List<Element> elements) {
		// The batch is not atomic: elements added before a failing one stay recorded.
		// multipleAddTimestamp is reset on every exit, so single adds made afterwards get their
		// own time.
		if (elements.isEmpty()) {
			if (Dbg.D) Log.w(LOG_TAG, "Empty Elements array");
			return PelvarioResponse.EmptyElement;
		}
		// One timestamp for the whole list: three elements added 2500 ms after startPlaying all
		// get appears 2500.
		rawdataVars.multipleAddTimestamp = getTimestamp(); //initializes the timer for the array
		for(int i = 0; i < elements.size(); i++){
			PelvarioResponse res = addElement(elements.get(i));
			if (res != PelvarioResponse.Valid) {
				rawdataVars.multipleAddTimestamp = -1;
				return res;
			}
		}
		rawdataVars.multipleAddTimestamp = -1;
		return PelvarioResponse.Valid;
	}
	
	
	@Override
	/*
	 * Validates the given Sound (id and categories), builds its
	 * JSON object and adds it to the rawdata.
	 */
	public PelvarioResponse addSound(Sound sound) {
		// Same order of checks and the same category rewriting as addElement, without the position
		// and type checks; an empty-list batch reports EmptySoundsList instead.
		if (sound == null) {
			if (Dbg.D) Log.w(LOG_TAG, "Null Sound");
			return PelvarioResponse.EmptySound;
		}
		
		/*
		 * Checks that the Sound's ID is unique
		 */
		if (rawdataVars.sound_ids.contains(sound.getId())) {
			if (Dbg.D) Log.w(LOG_TAG, "Repeated sound id: " + sound.getId());
			return PelvarioResponse.NonUniqueSoundId;
		}
	
		/*
		 * Checks that category and subcategories are valid, and if not
		 * uses the next best default value
		 */
		if (sound.getCategory() != null) {
			// A bad category or subcategory is rewritten to object/other on the caller's Sound
			// object, and the sound is still accepted.
			if (!rawdataVars.possibleCategories.contains(sound.getCategory())) {
				if (Dbg.D) Log.w(LOG_TAG, "Invalid Sound category");
				sound.setCategory(defaultCategory);
				sound.setSubcategory(defaultSubcategory);
			}
		}
		if (sound.getSubcategory() != null && sound.getCategory() != null) {
			if (!checkCategories(sound.getCategory(), sound.getSubcategory()).equals(PelvarioResponse.Valid)) {
				if (Dbg.D) Log.w(LOG_TAG, "Invalid Sound subcategory");
				sound.setCategory(defaultCategory);
				sound.setSubcategory(defaultSubcategory);
			}
		}	
		
		long appears;
		if (rawdataVars.multipleAddTimestamp == -1) {
			appears = getTimestamp(); //single add: uses the current timestamp
		} else { //if this is an addSounds call then don't modify the timer!
			appears = rawdataVars.multipleAddTimestamp;
		}

		// The sound id is registered before the JSON is built, with the same effect on a JSON
		// failure as in addElement.
		rawdataVars.sound_ids.add(sound.getId());
		
		JSONObject object_sound = new JSONObject();
		try {
			object_sound.put("id", sound.getId());
			object_sound.put("category", sound.getCategory());
			object_sound.put("subcategory", sound.getSubcategory());
			object_sound.put("appears", appears);
		
			//Adds all the Sound's DynamicFields to the array
			JSONArray d_fields_array = new JSONArray();
			for (int i=0; i < sound.getExtra_fields().size(); i++) {
				d_fields_array.put(parseDynamicField(sound.getExtra_fields().get(i)));
			}
			object_sound.put("extra_fields", d_fields_array);
	
			rawdata.setSound(object_sound);
			
			if (Dbg.D) Log.i(LOG_TAG, "Added sound: '" + sound.getId() + "'");
		} catch (JSONException e) {
			Log.e(LOG_TAG, "JSONError when adding single sound.");
			return PelvarioResponse.JSONError;						
		}	
		return PelvarioResponse.Valid;
	}
	
	@Override
	/*
	 * Foreach sound, it calls the function addSound()
	 */
	public PelvarioResponse addSounds(List<Sound> sounds) {
		// Same batching as addElements: one shared appears value, not atomic, and the marker is
		// reset on every exit.
		if (sounds.isEmpty()) {
			if (Dbg.D) Log.w(LOG_TAG, "Empty Sounds array");
			return PelvarioResponse.EmptySoundsList;
		}
		rawdataVars.multipleAddTimestamp = getTimestamp(); //initializes the timer for the array
		for(int i = 0; i < sounds.size(); i++){
			PelvarioResponse res = addSound(sounds.get(i));
			if (res != PelvarioResponse.Valid) {
				rawdataVars.multipleAddTimestamp = -1;
				return res;
			}
		}
		rawdataVars.multipleAddTimestamp = -1;
		return PelvarioResponse.Valid;
	}	
	
	
	
	/*
	 * Builds the JSON object of a DynamicField, including its subfields
	 * recursively. Used by the methods that add elements, sounds, fields,
	 * animations, taps and draggings.
	 */
	private JSONObject parseDynamicField(DynamicField d_field) throws JSONException{
		// Recurses through getFields() to any depth. JSONObject.put with a null value removes the
		// key, so a null category or subcategory is simply absent from the output.
		JSONObject d_field_object = new JSONObject();
		try {
			d_field_object.put("name", d_field.getName());
			d_field_object.put("type", d_field.getType());
			// A null value is left out, which dict and list fields rely on since their content is
			// in fields.
			if (d_field.getValue() != null) {
				d_field_object.put("value", d_field.getValue());
			}
			JSONArray subfield_objs = new JSONArray();
			for(int i = 0; i < d_field.getFields().size(); i++){
				subfield_objs.put(parseDynamicField(d_field.getFields().get(i)));
			}
			d_field_object.put("fields", subfield_objs);	
			d_field_object.put("category", d_field.getCategory());
			d_field_object.put("subcategory", d_field.getSubcategory());
			return d_field_object;
		} catch(JSONException e) {
			Log.e(LOG_TAG, "JSONError when parsing single dynamic field.");
			throw e;
		}
	}
	
	@Override
	/*
	 * Validates the given DynamicField and adds it to the rawdata
	 */
	public PelvarioResponse addDynamicField(DynamicField d_field) {
		// A bad category is rewritten on the caller's object, but an unknown type or a missing
		// scalar value is refused.
		if (d_field == null) {
			if (Dbg.D) Log.w(LOG_TAG, "Null DynamicField");
			return PelvarioResponse.EmptyField;
		} else {
			/*
			 * Checks the field's category and subcat, if there are incorrect
			 * they are set to default values
			 */
			if (d_field.getCategory() != null) {
				if (!rawdataVars.possibleCategories.contains(d_field.getCategory())) {
					if (Dbg.D) Log.w(LOG_TAG, "Invalid DynamicField category");
					d_field.setCategory(defaultCategory);
					d_field.setSubcategory(defaultSubcategory);
				}
			}
			if (d_field.getSubcategory() != null && d_field.getCategory() != null) {
				if (!checkCategories(d_field.getCategory(), d_field.getSubcategory()).equals(PelvarioResponse.Valid)) {
					if (Dbg.D) Log.w(LOG_TAG, "Invalid DynamicField subcategory");
					d_field.setCategory(defaultCategory);
					d_field.setSubcategory(defaultSubcategory);
				}
			}
			
			/*
			 * Checks that the field's type is valid
			 */
			if(!rawdataVars.possibleDynamicFieldTypes.contains(d_field.getType())){
				if (Dbg.D) Log.w(LOG_TAG, "Invalid DynamicField type");
				return PelvarioResponse.InvalidType;
			}
			
			/*
			 * Checks that the field's value is different from null
			 */
			List<String> complexDynamicFieldTypes = Arrays.asList("dict", "list");
			// Scalar types need a value, while dict and list may have none. Example: type int with
			// a null value gives EmptyField; type list with a null value passes.
			if (!complexDynamicFieldTypes.contains(d_field.getType()) && d_field.getValue() == null) {
				if (Dbg.D) Log.w(LOG_TAG, "DynamicField's Value is null");
				return PelvarioResponse.EmptyField;				
			}
			
			/*
			 * Finally, the field is parsed and saved to the rawdata
			 */
			try {
				// Only the top field is validated; its subfields are serialized as given.
				JSONObject d_field_object = parseDynamicField(d_field);
				rawdata.addDynamicField(d_field_object);
			} catch (JSONException e) {
				Log.e(LOG_TAG, "JSONError when adding single dynamic field.");
				return PelvarioResponse.JSONError;						
			}
			return PelvarioResponse.Valid;
		}
	}
	

	/*
	 * Calls addDynamicField() for each field of the list and
	 * returns the first error found
	 */
	@Override
	public PelvarioResponse addDynamicFields(List<DynamicField> d_fields) {
		// Stops at the first invalid field; fields added before it stay in the rawdata. Dynamic
		// fields carry no timestamp, so there is no batch time here.
		if (d_fields.isEmpty()) {
			if (Dbg.D) Log.w(LOG_TAG, "Empty DynamicFields array");
			return PelvarioResponse.EmptyArray;
		} else {
			for(int i = 0; i < d_fields.size(); i++){
				PelvarioResponse res = addDynamicField(d_fields.get(i));
				if (res != PelvarioResponse.Valid) {
					Log.e(LOG_TAG, "Received error when adding single dynamic field from list: " + res);
					return res;
				}
			}
		}
		return PelvarioResponse.Valid;
	}
	
	@Override
	/*
	 * Adds an animation whose start and end are known in advance.
	 * Validates its element, sound, positions and type, then builds
	 * its JSON object and adds it to the rawdata.
	 */
	
	public PelvarioResponse addFixedAnimation(Animation animation) {
		// Unlike startAnimation and endAnimation, the element and sound ids are compared as given,
		// not lower-cased.
		if (animation == null) {
			if (Dbg.D) Log.w(LOG_TAG, "Null animation");
			return PelvarioResponse.EmptyAnimation;
		}
		if (!rawdataVars.element_ids.contains(animation.getElement_id())) {
			if (Dbg.D) Log.w(LOG_TAG, "Animation not related to any valid element");
			return PelvarioResponse.AnimationNoElementRelated;
		}
		// A null sound id means no sound; a non-null one must already have been added with
		// addSound.
		if ((!rawdataVars.sound_ids.contains(animation.getSound_id()))&&(animation.getSound_id()!=null)) {
			if (Dbg.D) Log.w(LOG_TAG, "Sound related to animation does not exist");
			return PelvarioResponse.AnimationNoSoundRelated;
		}
		// Start and end positions need at least x and y. Only the upper bounds are checked,
		// against the device size.
		if ((animation.getSt_pos().get(0) > w_dev) || (animation.getSt_pos().get(1) > h_dev)) {
			if (Dbg.D) Log.w(LOG_TAG, "Animation's start position exceeds device size");
			return PelvarioResponse.InvalidAnimationPosition;
		}
		if ((animation.getEnd_pos().get(0) > w_dev) || (animation.getEnd_pos().get(1) > h_dev)) {
			if (Dbg.D) Log.w(LOG_TAG, "Animation's end position exceeds device size");
			return PelvarioResponse.InvalidAnimationPosition;
		}
		if(!rawdataVars.possibleAnimTypes.contains(animation.getType())) {
			if (Dbg.D) Log.w(LOG_TAG, "Invalid Animation type");
			return PelvarioResponse.InvalidAnimationType;
		}
		
		long happens_start;
		if (rawdataVars.multipleAddTimestamp == -1) {
			happens_start = getTimestamp(); //single add: uses the current timestamp
		} else { //if this is an addAnims call then don't modify the timer!
			happens_start = rawdataVars.multipleAddTimestamp;
		}
		
		// The counter is shared with startAnimation, so fixed and started animations are numbered
		// in one sequence.
		rawdataVars.order_anim++;
		JSONObject object_anim = new JSONObject();
		try {
			object_anim.put("element_id", animation.getElement_id());
			if (animation.getSound_id() != null) object_anim.put("sound_id", animation.getSound_id());
			object_anim.put("st_x", animation.getSt_pos().get(0));
			object_anim.put("st_y", animation.getSt_pos().get(1));
			if(animation.getSt_pos().size() > 2){
				object_anim.put("st_z", animation.getSt_pos().get(2));
			} else {
				object_anim.put("st_z", 0);
			}
			object_anim.put("end_x", animation.getEnd_pos().get(0));
			object_anim.put("end_y", animation.getEnd_pos().get(1));
			if(animation.getEnd_pos().size() > 2){
				object_anim.put("end_z", animation.getEnd_pos().get(2));
			} else {
				object_anim.put("end_z", 0);
			}		
			object_anim.put("order", rawdataVars.order_anim);
			object_anim.put("type", animation.getType());
			object_anim.put("happens_start", happens_start);
			// The end time is derived from the duration and not measured: a start of 2500 and a
			// duration of 800 give happens_end 3300. max_x and max_y below are written as given,
			// without a range check.
			object_anim.put("happens_end", happens_start + animation.getDuration());	
			object_anim.put("max_x", animation.getMax_x());
			object_anim.put("max_y", animation.getMax_y());

			//Adds all the Animation's DynamicFields to the array (extra_fields)
			JSONArray d_fields_array = new JSONArray();
			for (int i=0; i < animation.getExtra_fields().size(); i++) {
				d_fields_array.put(parseDynamicField(animation.getExtra_fields().get(i)));
			}	
			object_anim.put("extra_fields", d_fields_array);

			rawdata.setAnimation(object_anim);

		} catch (JSONException e) {
			Log.e(LOG_TAG, "JSONError when adding single element from list.");
			return PelvarioResponse.JSONError;
		}
		return PelvarioResponse.Valid;
	}	
	
	
	@Override
	/*
	 * Calls addFixedAnimation() for each animation of the list, all
	 * of them with the same start timestamp
	 */
	public PelvarioResponse addFixedAnimations(List<Animation> animations) {
		// Same batching as addElements: every animation gets the same happens_start, and the first
		// failure stops the loop with earlier ones kept.
		if (animations.isEmpty()) {
			if (Dbg.D) Log.w(LOG_TAG, "Empty Animations array");
			return PelvarioResponse.EmptyAnimation;
		} else {
			rawdataVars.multipleAddTimestamp = getTimestamp(); //initializes the timer for the array
			for (int i = 0; i < animations.size(); i++) {
				PelvarioResponse res = addFixedAnimation(animations.get(i));
				if (res != PelvarioResponse.Valid) {
					rawdataVars.multipleAddTimestamp = -1;
					return res;
				}
			}
			rawdataVars.multipleAddTimestamp = -1;
		}
		return PelvarioResponse.Valid;
	}
	
	
	/**
	 * Opens an animation whose end is not known yet. endAnimation with the same element id records
	 * it, and closeOpenAnimation ends any still open before a rawdata send. The element id is
	 * lower-cased both for the lookup and for storage.
	 */
	@Override
	/*
	 * StartAnimation is a method that receives as parameters the identifier of
	 * the element, the start position of the animation and its type. Saves 
	 * the values obtained to the object of the type TemporalAnimation, and adds 
	 * it to the temporal animation lists.
	 */
	public PelvarioResponse startAnimation(String element_id, List<Integer> st_pos, String type) {
		/*
		 * Element's ID must be valid, else PelvarioResponse.AnimationNoElementRelated is sent
		 */
		if (!rawdataVars.element_ids.contains(element_id.toLowerCase(LOC_ENG))) {
			if (Dbg.D) Log.w(LOG_TAG, "Animation not related to any valid element");
			return PelvarioResponse.AnimationNoElementRelated;
		}
		/*
		 * Checks that the Animation's Start Point does not exceed  
		 * the  Device  Screen,  condition  that would make overlapping 
		 * invisible Elements!
		 */
		if ((st_pos.get(0) > w_dev) || (st_pos.get(1) > h_dev)) {
			if (Dbg.D) Log.w(LOG_TAG, "Animation's start position exceeds device size");
			return PelvarioResponse.InvalidAnimationPosition;
		}
		/*
		 * Checks that the type is valid
		 */
		if (!rawdataVars.possibleAnimTypes.contains(type)) {
			if (Dbg.D) Log.w(LOG_TAG, "Invalid Animation type");
			return PelvarioResponse.InvalidAnimationType;
		}
		rawdataVars.order_anim++;
		rawdataVars.tempAnim_ids.add(element_id.toLowerCase(LOC_ENG));
		// The start time and the order number are fixed now, when the animation starts, not when
		// it ends.
		rawdataVars.tempAnim.add(new TemporalAnimation(element_id.toLowerCase(LOC_ENG),st_pos,type,getTimestamp(),rawdataVars.order_anim));
		return PelvarioResponse.Valid;
	}
	
	/*
	 * Ends a previously started animation of the given element, optionally
	 * with a related sound and an end position, and adds it to the rawdata.
	 */
	private PelvarioResponse endAnimation(String element_id, String sound_id, List<Integer> end_pos, boolean hasEndPos)
	{
		// Called by the public overloads and by closeOpenAnimation. The element must be declared
		// and started, and a non-sentinel sound must be declared; with hasEndPos false, the
		// recorded animation has no end coordinates.
		if (!rawdataVars.element_ids.contains(element_id.toLowerCase(LOC_ENG))) {
			if (Dbg.D) Log.w(LOG_TAG, "Animation not related to any valid element");
			return PelvarioResponse.AnimationNoElementRelated;
		}
		if (!rawdataVars.tempAnim_ids.contains(element_id.toLowerCase(LOC_ENG))) {
			if (Dbg.D) Log.w(LOG_TAG, "Unstarted Animation");
			return PelvarioResponse.UnstartedAnimation;
		}
		// "NO-SOUND" is the sentinel the overloads pass when there is no sound; any other value is
		// lower-cased and looked up.
		if ((!sound_id.equals("NO-SOUND")) && !rawdataVars.sound_ids.contains(sound_id.toLowerCase(LOC_ENG))) {
			if (Dbg.D) Log.w(LOG_TAG, "Sound related to animation does not exist");
			return PelvarioResponse.AnimationNoSoundRelated;
		}
		
		if (hasEndPos) {
			// An end position needs at least x and y, and below its length must also match the
			// start position's: a three-coordinate start cannot end with two coordinates.
			if (end_pos.size() <= 1) {
				if (Dbg.D) Log.w(LOG_TAG, "Invalid Animation end position");
				return PelvarioResponse.InvalidAnimationPosition;
			}
			if ((end_pos.get(0) > w_dev) || (end_pos.get(1) > h_dev)) {
				if (Dbg.D) Log.w(LOG_TAG, "Animation's end position exceeds device size");
				return PelvarioResponse.InvalidAnimationPosition;
			}
		}		

		// Scans the open animations for entries with this lower-cased element id; each match found
		// is recorded with the current time and removed from tempAnim.
		for(int i = 0; i < rawdataVars.tempAnim.size(); i++)
		{
			//Finds the started animation of this element
			if(	rawdataVars.tempAnim.get(i).getElement_id().equals(element_id.toLowerCase(LOC_ENG)))
			{
				JSONObject object_anim = new JSONObject();
				try {
					object_anim.put("element_id", rawdataVars.tempAnim.get(i).getElement_id());
					if(!sound_id.equals("NO-SOUND")) object_anim.put("sound_id", sound_id.toLowerCase(LOC_ENG));
					object_anim.put("st_x", rawdataVars.tempAnim.get(i).getSt_pos().get(0));
					object_anim.put("st_y", rawdataVars.tempAnim.get(i).getSt_pos().get(1));
					
					if(rawdataVars.tempAnim.get(i).getSt_pos().size() > 2){
						object_anim.put("st_z", rawdataVars.tempAnim.get(i).getSt_pos().get(2));
					} else {
						object_anim.put("st_z", 0);
					}
					if (hasEndPos) {
						// When the lengths differ, the method returns before this entry is
						// recorded or removed, so it stays open.
						if (end_pos.size() != rawdataVars.tempAnim.get(i).getSt_pos().size()) {
							if (Dbg.D) Log.w(LOG_TAG, "Dimensions do not match between Start and Finish positions.");
							return PelvarioResponse.UnmatchedArrayDimensions;		
						}
						object_anim.put("end_x", end_pos.get(0));
						object_anim.put("end_y", end_pos.get(1));
						if(end_pos.size() > 2){
							object_anim.put("end_z", end_pos.get(2));
						} else {
							object_anim.put("end_z", 0);
						}						
					}
					object_anim.put("order", rawdataVars.tempAnim.get(i).getOrder());
					object_anim.put("type", rawdataVars.tempAnim.get(i).getType());
					object_anim.put("happens_start", rawdataVars.tempAnim.get(i).getHappens_start());
					// The end is the current time: started at 2500 and ended 4000 ms after
					// startPlaying gives happens_start 2500 and happens_end 4000.
					object_anim.put("happens_end", getTimestamp());
					//Remove the animation from the temporary stuff
					rawdataVars.tempAnim.remove(i);
					rawdata.setAnimation(object_anim);	
				}
				catch (JSONException e) {
					Log.e(LOG_TAG, "JSONError when ending animation.");
					return PelvarioResponse.JSONError;
				}
			}
		}
		return PelvarioResponse.Valid;
	}

	/**
	 * The overloads below fill in "NO-SOUND" for a missing sound, and an empty list with hasEndPos
	 * false for a missing end position.
	 */
	@Override
	public PelvarioResponse endAnimation(String element_id, String sound_id, List<Integer> end_pos) {
		return (endAnimation(element_id, sound_id, end_pos, true));
		
	}

	@Override
	public PelvarioResponse endAnimation(String element_id, List<Integer> end_pos) {
		return endAnimation(element_id, "NO-SOUND", end_pos);
	}
	
	/**
	 * Overloaded function that receives no end position parameter
	 * @param element_id
	 * @param sound_id
	 * @return PelvarioResponse
	 */
	public PelvarioResponse endAnimation(String element_id, String sound_id) {
		List<Integer> end_pos = new ArrayList<Integer>();
		return (endAnimation(element_id, sound_id, end_pos, false));
	}
	
	@Override
	public PelvarioResponse endAnimation(String element_id) {
		List<Integer> end_pos = new ArrayList<Integer>();
		return (endAnimation(element_id, "NO-SOUND", end_pos, false));
	}	
	
	/*
	 * Ends every animation that was started and not finished,
	 * without sound nor end position
	 */
	private void closeOpenAnimation() {
		// Both rawdata sends call this before packing, so animations still running then are
		// recorded with the send time as their end and without an end position.
		for( int i = 0; i < rawdataVars.tempAnim_ids.size(); i++)
		{
			endAnimation(rawdataVars.tempAnim_ids.get(i));
		}
	}
	
	
	@Override
	/*
	 * Sets a target: an element and the goal element it has to reach.
	 * Both must have been declared and must be different.
	 */
	public PelvarioResponse setTarget(Target target) {
		// Both ids are compared as given with the declared ids, while the self-reference check
		// below ignores case.
		if (!rawdataVars.element_ids.contains(target.getElement_id())) {
			if (Dbg.D) Log.w(LOG_TAG, "Target element '" + target.getElement_id() + "' has not been declared");
			return PelvarioResponse.TargetNoElementRelated;
		}
		if (!rawdataVars.element_ids.contains(target.getGoal())) {
			if (Dbg.D) Log.w(LOG_TAG, "Target goal '" + target.getGoal() + "' has not been declared");
			return PelvarioResponse.TargetNoElementRelated;
		}
		// Example: element "door" with goal "Door" is refused as self-referenced, even when both
		// ids were declared.
		if (target.getGoal().equalsIgnoreCase(target.getElement_id())) {
			if (Dbg.D) Log.w(LOG_TAG, "Target element '" + target.getElement_id() + "' is the same than the goal");
			return PelvarioResponse.SelfReferencedTarget;
		}
		
		try {
			JSONObject object_target = new JSONObject();
			object_target.put("element_id", target.getElement_id());
			object_target.put("goal", target.getGoal());
			rawdata.setTarget(object_target);
		} catch (JSONException e) {
			Log.e(LOG_TAG, "JSONError when setting a new target.");
			return PelvarioResponse.JSONError;
		}
		return PelvarioResponse.Valid;
	}
	
	
	@Override
	/*
	 * Calls setTarget() for each target of the list and
	 * returns the first error found
	 */
	public PelvarioResponse setTargets(List<Target> targets) {
		// Stops at the first invalid target; targets set before it stay recorded.
		if (targets.isEmpty()) {
			if (Dbg.D) Log.w(LOG_TAG, "Empty Targets array");
			return PelvarioResponse.EmptyTarget;
		} else { 
			for(int i=0; i < targets.size(); i++) {
				PelvarioResponse res = setTarget(targets.get(i));
				if (res != PelvarioResponse.Valid) {
					return res;
				}
			}
		}
		return PelvarioResponse.Valid;
	} 
	
	/*
	 * Sets the ids of the elements to evaluate, overwriting the previous
	 * ones. All of them must have been declared.
	 */
	@Override
	public PelvarioResponse setEvaluate(List<String> eval){
		
		// Every id is checked and lower-cased into a new array before rawdata.setEvaluate is
		// called, so an invalid id leaves the earlier evaluate list unchanged.
		if (eval.isEmpty()) {
			if (Dbg.D) Log.w(LOG_TAG, "Empty Evaluate array");
			return PelvarioResponse.EmptyEvaluate;
		}
		
		/*
		 * Checks element id validity
		 */
		JSONArray data_evaluate = new JSONArray();
		for (int i=0; i < eval.size(); i++) {
			if (!rawdataVars.element_ids.contains(eval.get(i).toLowerCase(LOC_ENG))) {
				if (Dbg.D) Log.w(LOG_TAG, "Evaluate Element '" + eval.get(i).toLowerCase(LOC_ENG) + "' has not been declared");
				return PelvarioResponse.EvaluateNoElementRelated;
			}
			data_evaluate.put(eval.get(i).toLowerCase(LOC_ENG));
		}			
		rawdata.setEvaluate(data_evaluate);
		return PelvarioResponse.Valid;
	}
	
	/**
	 * The overloads fill in the "NO-SOUND" sentinel and an empty extra_fields list.
	 */
	@Override
	public PelvarioResponse tapOnObjects(String element_id, String output) {
		return tapOnObjects(element_id, output, "NO-SOUND");
	}	
	
	@Override	
	public PelvarioResponse tapOnObjects(String element_id, String output, String sound_id) {
		return tapOnObjects(element_id, output, sound_id, new ArrayList<DynamicField>());
	}	
	
	@Override
	public PelvarioResponse tapOnObjects(String element_id, String output, List<DynamicField> extra_fields) {
		return tapOnObjects(element_id, output, "NO-SOUND", extra_fields);
	}
	
	@Override
	/*
	 * Registers a tap on a declared element, with its output and an
	 * optional related sound and extra fields.
	 */
	public PelvarioResponse tapOnObjects(String element_id, String output, String sound_id, List<DynamicField> extra_fields) {
		// Element and sound ids are lower-cased for both lookup and storage, so they match only
		// ids that were declared in lower case.
		if (!rawdataVars.element_ids.contains(element_id.toLowerCase(LOC_ENG))) {
			if (Dbg.D) Log.w(LOG_TAG, "TapOnObjects element '" + element_id.toLowerCase(LOC_ENG) + "' has not been declared");
			return PelvarioResponse.TapNoElementRelated;
		}
		
		if ((!sound_id.equals("NO-SOUND")) && (!rawdataVars.sound_ids.contains(sound_id.toLowerCase(LOC_ENG)))) {
			if (Dbg.D) Log.w(LOG_TAG, "TapOnObjects sound '" + sound_id.toLowerCase(LOC_ENG) + "' has not been declared");
			return PelvarioResponse.TapNoSoundRelated;
		}
		
		// The output is checked without regard to case but stored as given: "Success" passes and
		// is written as "Success", while tapNoObjects and drags store the lower-cased form.
		if (!rawdataVars.possibleOutputValues.contains(output.toLowerCase(LOC_ENG))) {
			if (Dbg.D) Log.w(LOG_TAG, "Invalid TapOnObjects output. Allowed values: 'success', 'error' and 'none'");
			return PelvarioResponse.InvalidOutput;	
		}
		
		try {
			// Numbers taps on objects from 1 within the current rawdata; resetStartPlaying sets
			// the counter back to 0 after each send.
			rawdataVars.order_TOO++;
			JSONObject tap = new JSONObject();
			tap.put("element_id", element_id.toLowerCase(LOC_ENG));
			tap.put("order", rawdataVars.order_TOO);
			if(!sound_id.equals("NO-SOUND")) tap.put("sound_id", sound_id.toLowerCase(LOC_ENG));
			tap.put("happens", getTimestamp());
			tap.put("output", output);

			//Adds all the tap's DynamicFields to the array (extra_fields)
			JSONArray d_fields_array = new JSONArray();
			for (int i=0; i < extra_fields.size(); i++) {
				d_fields_array.put(parseDynamicField(extra_fields.get(i)));
			}	
			tap.put("extra_fields", d_fields_array);

			rawdata.setTapOO(tap);
			
		} catch (JSONException e) {
			Log.e(LOG_TAG, "JSONError when adding single tap on object.");
			return PelvarioResponse.JSONError;
		}
		return PelvarioResponse.Valid;
	}	
	
	@Override
	/*
	 * Methods for using the tapnoobjects method in different ways
	 */
	public PelvarioResponse tapNoObjects(List<Integer> position, String output) {
		return tapNoObjects(position, output, "NO-SOUND");
	} 
	
	@Override	
	public PelvarioResponse tapNoObjects(List<Integer> position, String output, List<DynamicField> extra_fields) {
		return tapNoObjects(position, output, "NO-SOUND", extra_fields);
	}	
	
	@Override	
	public PelvarioResponse tapNoObjects(List<Integer> position, String output, String sound_id) {
		return tapNoObjects(position, output, sound_id, new ArrayList<DynamicField>());
	}
	
	@Override
	/*
	 * Registers a tap on a screen position with no element, with its
	 * output and an optional related sound and extra fields.
	 */
	public PelvarioResponse tapNoObjects(List<Integer> position, String output, String sound_id, List<DynamicField> extra_fields) {
		// Unlike element positions, negative coordinates are refused here: the range is 0..w_dev
		// and 0..h_dev inclusive. With 1080x1920, (0, 1920) passes and (-1, 5) fails.
		if ((position.get(0) < 0) || (position.get(0) > w_dev) || 
			(position.get(1) < 0) || (position.get(1) > h_dev)) {
			if (Dbg.D) Log.w(LOG_TAG, "TapNoObjects position exceeds device size");
			return PelvarioResponse.InvalidTapPosition;
		}
		
		if ((!sound_id.equals("NO-SOUND")) && (!rawdataVars.sound_ids.contains(sound_id.toLowerCase(LOC_ENG)))) {
			if (Dbg.D) Log.w(LOG_TAG, "TapNoObjects sound '" + sound_id.toLowerCase(LOC_ENG) + "' has not been declared");
			return PelvarioResponse.TapNoSoundRelated;
		}
		
		if (!rawdataVars.possibleOutputValues.contains(output.toLowerCase(LOC_ENG))) {
			if (Dbg.D) Log.w(LOG_TAG, "Invalid TapNoObjects output. Allowed values: 'success', 'error' and 'none'");
			return PelvarioResponse.InvalidOutput;	
		}
		
		rawdataVars.order_TNO++;
		
		JSONObject tap = new JSONObject();
		try {
			tap.put("order", rawdataVars.order_TNO);
			if (!sound_id.equals("NO-SOUND")) tap.put("sound_id", sound_id.toLowerCase(LOC_ENG));
			tap.put("x_pos", position.get(0));
			tap.put("y_pos", position.get(1));
			tap.put("happens", getTimestamp());
			// The output is stored lower-cased, unlike in tapOnObjects.
			tap.put("output", output.toLowerCase(LOC_ENG));

			//Adds all the tap's DynamicFields to the array (extra_fields)
			JSONArray d_fields_array = new JSONArray();
			for (int i=0; i < extra_fields.size(); i++) {
				d_fields_array.put(parseDynamicField(extra_fields.get(i)));
			}	
			tap.put("extra_fields", d_fields_array);

			rawdata.setTapNO(tap);
		} catch (JSONException e) {
			Log.e(LOG_TAG, "JSONError when adding a single tap no object.");
			return PelvarioResponse.JSONError;			
		}

		return PelvarioResponse.Valid;
	}	
	
	/**
	 * Only one drag can be open at a time: calling this again overwrites the open drag's element,
	 * start position and start time.
	 */
	@Override
	/*
	 * Starts a dragging of a declared element from the given position.
	 * The dragging is saved when finishDragging() is called.
	 */
	public PelvarioResponse startDragging(String element_id, List<Integer> position) {
		if ((position.get(0) < 0) || (position.get(0) > w_dev) || 
			(position.get(1) < 0) || (position.get(1) > h_dev)) {
			if (Dbg.D) Log.w(LOG_TAG, "Dragging start position exceeds device size");
			return PelvarioResponse.InvalidDraggingPosition;
		}
		if (!rawdataVars.element_ids.contains(element_id.toLowerCase(LOC_ENG))) {
			if (Dbg.D) Log.w(LOG_TAG, "Dragging element has not been declared");
			return PelvarioResponse.DraggingNoElementRelated;
		}
		
		rawdataVars.element_id = element_id.toLowerCase(LOC_ENG);
		// The caller's list is kept by reference, so changing it before finishDragging changes the
		// recorded start position.
		rawdataVars.pos_dragging = position;
		rawdataVars.startDragging = getTimestamp();

		return PelvarioResponse.Valid;
	}

	
	/**
	 * The overloads default the sound to "NO-SOUND", max_x and max_y to 0 (which means not
	 * recorded) and extra_fields to an empty list.
	 */
	@Override
	public PelvarioResponse finishDragging(List<Integer> position, String output) {
		return finishDragging(position, output, "NO-SOUND");
	}

	@Override
	public PelvarioResponse finishDragging(List<Integer> position, String output, List<DynamicField> extra_fields) {
		return finishDragging(position, output, "NO-SOUND", extra_fields);
	}	

	@Override
	public PelvarioResponse finishDragging(List<Integer> position, String output, String sound_id) {
		return finishDragging(position, output, sound_id, 0, 0);
	}
	
	@Override
	public PelvarioResponse finishDragging(List<Integer> position, String output, String sound_id, int max_x, int max_y) {
		return finishDragging(position, output, sound_id, max_x, max_y, new ArrayList<DynamicField>());
	}

	@Override
	public PelvarioResponse finishDragging(List<Integer> position, String output, String sound_id, List<DynamicField> extra_fields) {
		return finishDragging(position, output, sound_id, 0, 0, extra_fields);
	}	

	@Override	
	public PelvarioResponse finishDragging(List<Integer> position, String output, int max_x, int max_y) {
		return finishDragging(position, output, "NO-SOUND", max_x, max_y);
	}
	
	@Override	
	public PelvarioResponse finishDragging(List<Integer> position, String output, int max_x, int max_y, List<DynamicField> extra_fields) {
		return finishDragging(position, output, "NO-SOUND", max_x, max_y, extra_fields);
	}	

	@Override
	/*
	 * Finishes the dragging started with startDragging() at the given
	 * position, validates the values and adds the dragging to the rawdata.
	 * The max position is only saved when both values are not 0.
	 */
	public PelvarioResponse finishDragging(List<Integer> position, String output, String sound_id, int max_x, int max_y, List<DynamicField> extra_fields) {
		// Position, max and sound are checked before the open-drag check, so a bad position is
		// reported even when no drag was started.
		if ((position.get(0) < 0) || (position.get(0) > w_dev) || 
			(position.get(1) < 0) || (position.get(1) > h_dev)) {
			if (Dbg.D) Log.w(LOG_TAG, "Dragging end position exceeds device size");
			return PelvarioResponse.InvalidDraggingPosition;
		}		
		if ((max_x < 0) || (max_y < 0)) {
			if (Dbg.D) Log.w(LOG_TAG, "Dragging max position should not have negative values");
			return PelvarioResponse.InvalidMaxPosition;
		}		
		if ((max_x > w_dev) || (max_y > h_dev)) {
			if (Dbg.D) Log.w(LOG_TAG, "Dragging max position is exceeding the device size");
			return PelvarioResponse.InvalidMaxPosition;
		}
		
		if (rawdataVars.element_id == null) {
			if (Dbg.D) Log.w(LOG_TAG, "Dragging not started");
			return PelvarioResponse.UnstartedDragging;			
		}
		
		if ((!sound_id.equals("NO-SOUND")) && (!rawdataVars.sound_ids.contains(sound_id.toLowerCase(LOC_ENG)))) {
			if (Dbg.D) Log.w(LOG_TAG, "Dragging sound has not been declared");
			return PelvarioResponse.DraggingNoSoundRelated;		
		}	
		
		if (!rawdataVars.possibleOutputValues.contains(output.toLowerCase(LOC_ENG))) {
			if (Dbg.D) Log.w(LOG_TAG, "Invalid Dragging output. Allowed values: 'success', 'error' and 'none'");
			return PelvarioResponse.InvalidOutput;	
		}				
		
		long finishDragging = getTimestamp();
		
		JSONObject json = new JSONObject();
		rawdataVars.order_dragging++;
		try {
			json.put("element_id", rawdataVars.element_id);
			if (!sound_id.equals("NO-SOUND")) json.put("sound_id", sound_id.toLowerCase(LOC_ENG));
			json.put("st_x", rawdataVars.pos_dragging.get(0));
			json.put("st_y", rawdataVars.pos_dragging.get(1));
			if(rawdataVars.pos_dragging.size() > 2){
				json.put("st_z", rawdataVars.pos_dragging.get(2));
			} else {
				json.put("st_z", 0);
			}			
			// Differing start and end lengths throw an IllegalArgumentException below, which is
			// not a JSONException and reaches the caller. By then the drag is still open and
			// order_dragging has already advanced.
			json.put("end_x", position.get(0));
			json.put("end_y", position.get(1));
			//TODO: change this function for allowing an "end_pos" object without z property
			if (position.size() != rawdataVars.pos_dragging.size()) throw new IllegalArgumentException(
					"Mismatch between Start and Finish dimensions. Please, change dimmensions adding null cordinates if necesary");
			if(position.size() > 2){
				json.put("end_z", position.get(2));
			} else {
				json.put("end_z", 0);
			}				
			json.put("order", rawdataVars.order_dragging);
			
			// max values are written only when both are non-zero: (300, 0) records neither of
			// them.
			if (max_x != 0 && max_y != 0) {
				json.put("max_x", max_x);
				json.put("max_y", max_y);
			}
			
			json.put("happens_start", rawdataVars.startDragging);
			json.put("happens_end", finishDragging);
			json.put("output", output);

			//Adds all the Drag's DynamicFields to the array (extra_fields)
			JSONArray d_fields_array = new JSONArray();
			for (int i=0; i < extra_fields.size(); i++) {
				d_fields_array.put(parseDynamicField(extra_fields.get(i)));
			}	
			json.put("extra_fields", d_fields_array);

			
			rawdata.setDraggrings(json);
		} catch (JSONException e) {
			Log.e(LOG_TAG, "JSONError when finishing dragging.");
			return PelvarioResponse.JSONError;				
		}
		
		// The open drag is closed only after it was recorded; after a JSON error it stays open for
		// another finishDragging.
		resetDraggingValues();
		return PelvarioResponse.Valid;
	}	

	/*
	 * Method that resets the variables used for the dragging
	 */
	private void resetDraggingValues() {
		rawdataVars.element_id = null;
		rawdataVars.pos_dragging = null;
		// Here startDragging goes back to 0, while resetStartPlaying sets it to -1; only a null
		// element_id marks that no drag is open.
		rawdataVars.startDragging = 0;
	}

	/*
	 * onSuccessSendVideoRawdata
	 */	
	void onSuccesSendVideoRawData(int statusCode, JSONObject content) {
		//Call the end-user specified success function
		staticResponseHandler.onSuccessVideoRawData();
	}

	/*
	 * onFailureSendVideoRawData
	 */
	void onFailureSendVideoRawData(Throwable error, JSONObject content) {
		String message = null;
		try{
			HttpResponseException httpError = (HttpResponseException)error;
			switch(httpError.getStatusCode()) {
				case 403: message = "Error: Most likely wrote a wrong URL. Please, check the URL and try again."; break;
				case 401: message = "Error: You are not authorized. Api username or api_key may be incorrect."; break;
				case 404: message = "Error: Wrong URL."; break;
				case 500: message = "Internal Error: Please, try again later."; break;
				// For 400 the response body is added to the message, so the developer sees the
				// server's own error text.
				case 400: message = "Error: " + content; break;
				default: message = "Error: Could not excecute the request. Please, try again later.";  break;
			}
		} catch (Exception e) {
			message = "Error: Exception when connecting the server. Please, try again later."; //Exception
		}
		if (Dbg.D) Log.w(LOG_TAG, "Failed to send a Video Rawdata. Message: " + content.toString());
		staticResponseHandler.onFailureVideoRawData(message);
	}

	/**
	 * Does not use the Rawdata object or a gameplay: the five counters and the device size form
	 * the body directly, and neither gameplay_uuid nor contentapp_uuid is sent. w_dev or h_dev of
	 * 0 means setDeviceInfo was never called.
	 */
	@Override
	public void sendVideoRawdata(int view_time, int pause, int rewind, int forward, int replay) {

		/*
		 * Ensures that all the necessary values have been previously set
		 */
		if (w_dev == 0 || h_dev == 0) {
			staticResponseHandler.onFailureVideoRawData("Error: The device dimmensions must be setted before calling the sendVideoRawdata.");
		} else if (content_uuid == null) {
			staticResponseHandler.onFailureVideoRawData("Error: The content uuid is not valid.");
		} else if (fplayer.getPlayer_uuid() == null) {
			staticResponseHandler.onFailureVideoRawData("Error: The player is not selected yet.");
		} else if (view_time < 0) {
			staticResponseHandler.onFailureVideoRawData("Error: The view_time cannot be negative");
		} else if (pause < 0) {
			staticResponseHandler.onFailureVideoRawData("Error: The pause cannot be negative");
		} else if (rewind < 0) {
			staticResponseHandler.onFailureVideoRawData("Error: The rewind cannot be negative");
		} else if (forward < 0) {
			staticResponseHandler.onFailureVideoRawData("Error: The forward cannot be negative");
		} else if (replay < 0) {
			staticResponseHandler.onFailureVideoRawData("Error: The replay cannot be negative");			
		} else {
			/*
			 * Preparing the JSON
			 */
			JSONObject json = new JSONObject();
			JSONObject jsonData = new JSONObject();
			JSONObject device = new JSONObject();
			try {
				device.put("w", w_dev);
				device.put("h",h_dev);
				
				/*
				 * Put all the neccessary parameters in a single step
				 */
				jsonData.put("legacy", legacy);
				jsonData.put("view_time", view_time);
				jsonData.put("pause", pause);
				jsonData.put("rewind",rewind);
				jsonData.put("forward",forward);
				jsonData.put("replay",replay);
				jsonData.put("device", device);
				
				/*
				 * Basic data insertion
				 */
				json.put("player_uuid", fplayer.player_uuid);
				
				json.put("content_uuid", content_uuid);
				// content_subtype is what lets the one rawdata path tell video, ebook and game
				// bodies apart.
				json.put("content_subtype","video");
				
				/*
				 * Insertion of the essence of the JSON, this is
				 * new for the rawdata
				 */
				json.put("data", jsonData);
				
				// Sends post message to the queue
				String data = json.toString();

				/*
				 * Debugging purposes
				 */
				if (Dbg.D) Log.d(LOG_TAG, "-- Video Rawdata --");
				if (Dbg.D) Log.d(LOG_TAG, json.toString());//Printing the sent message
	
				//Sends the post message to de queue and makes the request
				sendApiPostMessage(createAPIURL(BASIC_RAWDATA), data, PelvarioQueueMethods.SendVideoRawdata);
				
			} catch (JSONException error) {
				//TODO:  correct this error message
				String message;
				message = "JSONError when preparing RawData.";
				Log.e(LOG_TAG, message);
				staticResponseHandler.onFailureVideoRawData(message);
			}
		}
	}	


	/*
	 * onSuccessSendRawdata
	 */	
	void onSuccessSendEbookRawData(int statusCode, JSONObject content) {
		//Call the end-user specified success function
		staticResponseHandler.onSuccessEbookRawData();
	}
	/*
	 * onFailureSendRawdata
	 */
	void onFailureSendEbookRawData(Throwable error, JSONObject content) {
		
	    String message = null;
	    
	    try {
			HttpResponseException httpError = (HttpResponseException)error;
			switch(httpError.getStatusCode()) {
				case 403: message = "Error: Most likely wrote a wrong URL. Please, check the URL and try again."; break;
				case 401: message = "Error: You are not authorized. Api username or api_key may be incorrect."; break;
				case 404: message = "Error: Wrong URL."; break;
				case 500: message = "Internal Error: Please, try again later."; break;
				case 400: message = "Error: " + content; break;
				default: message = "Error: Could not excecute the request. Please, try again later.";  break;
			}
		} catch (Exception e) {
			message = "Error: Exception when connecting the server. Please, try again later."; //Exception
		}
	    
		if (Dbg.D) Log.w(LOG_TAG, "Failed to send an Ebook Rawdata. Message: " + content.toString()); //Debug
		// toString() here is this SDK object's own toString, appended after "--".
		staticResponseHandler.onFailureEbookRawData(message + "--" + toString());
	}
	
	
	@Override
	public void sendEbookRawData(int numPage, boolean text, boolean readToMe) {
		
		// Checks run in this order. Then elapsed time is taken, open animations are closed, the
		// page values are set, and packEbook runs before getData, so the data read afterwards is
		// the packed one.
		if (gameplay_uuid == null) {
			staticResponseHandler.onFailureEbookRawData("Error: gameplay_uuid can not be null");
		} else if (contentapp_uuid == null) {
			staticResponseHandler.onFailureEbookRawData("Error: contentapp_uuid can not be null");
		} else if (content_uuid == null) {
			staticResponseHandler.onFailureEbookRawData("Error: content_uuid can not be null");
		} else if (numPage <= 0) {
			staticResponseHandler.onFailureEbookRawData("Error: Num page cannot be negative or 0.");
		} else {		
			JSONObject json = new JSONObject();
			try {
				//here everything converts to json, the rawdata
				rawdata.elapsed_time = getTimestamp();
				// Runs right after elapsed_time is taken, so the animations closed here end at
				// about that same moment.
				closeOpenAnimation(); //Checks if some animations are open unsaved, and saves them
				
				rawdata.setEbookNumPage(numPage);
				rawdata.setEbookText(text);
				rawdata.setEbookReadMySelf(readToMe);
				
				//Checks whether there is content available for the success and failures
				String message = rawdata.packEbook();
				// packEbook returns a note or null; the note is only logged and never stops the
				// send.
				if (message != null && Dbg.D) Log.d(LOG_TAG, message);
				
				//Get the individual components that would make the JSON
				JSONObject jsonData = rawdata.getData();
				
				//Basic data insertion
				json.put("player_uuid", fplayer.player_uuid);
				
				json.put("content_uuid", content_uuid);
				json.put("contentapp_uuid", contentapp_uuid);
				json.put("gameplay_uuid", gameplay_uuid);
				json.put("content_subtype","ebook");
				
				//Insertion of the essence of the JSON, this is new for the rawdata
				json.put("data", jsonData);
				
				/*
				 * Sends post message to the queue
				 */
				String data = json.toString();
	
				/*
				 * Debugging purposes
				 */
				if (Dbg.D) Log.d(LOG_TAG, "-- Ebook Rawdata --");
				if (Dbg.D) Log.d(LOG_TAG, json.toString());//Printing the sent message
		
				/*
				 * Sends the post message to de queue and makes the request
				 */
				sendApiPostMessage(createAPIURL(BASIC_RAWDATA), data, PelvarioQueueMethods.SendEbookRawdata);
				
				/*
				 * Reset the data of the rawdata
				 */
				rawdata.resetData();
				// rawdata and rawdataVars are cleared as soon as the request is queued, while the
				// gameplay stays open, so further pages can be recorded and sent in the same
				// gameplay once elements are declared again.
				resetStartPlaying(); //Restores the start playing functions
			} catch (JSONException e) {
				String message;
				message = "JSONError when preparing RawData.";
				Log.e(LOG_TAG, message);
				staticResponseHandler.onFailureEbookRawData(message);
			}
		}
	}

	/*
	 * onSuccessSendRawdata
	 */	
	void onSuccessSendGameRawData(int statusCode, JSONObject content) {
		//Call the end-user specified success function
		staticResponseHandler.onSuccessGameRawData();
	}
	/*
	 * onFailureSendRawdata
	 */
	void onFailureSendGameRawData(Throwable error, JSONObject content) {
		
		    String message = null;
		    
		    try {
				HttpResponseException httpError = (HttpResponseException)error;
				switch(httpError.getStatusCode()) {
					case 403: message = "Error: Most likely wrote a wrong URL. Please, check the URL and try again."; break;
					case 401: message = "Error: You are not authorized. Api username or api_key may be incorrect."; break;
					case 404: message = "Error: Wrong URL."; break;
					case 500: message = "Internal Error: Please, try again later."; break;
					case 400: message = "Error: " + content.toString(); break;
					default: message = "Error: Could not excecute the request. Please, try again later.";  break;
				}
				// Sits inside the try, so it logs only when the error was an HTTP error.
				if (Dbg.D) Log.w(LOG_TAG, "Failed to send a Game Rawdata. Message: " + content.toString()); //Debug
			} catch (Exception e) {
				message = "Error: Exception when connecting the server. Please, try again later."; //Exception
			}		    
		    	    
			staticResponseHandler.onFailureGameRawdata(message);
	}	

	@Override
	public void sendGameRawData() {
		// Requires subcontent_uuid, which createGameplay(subcontent_uuid) or setSubContentUUID
		// sets. A gameplay opened with createGameplay() cannot send game rawdata without one of
		// them.
		if (gameplay_uuid == null) {
			staticResponseHandler.onFailureGameRawdata("Error: gameplay_uuid can not be null");
		} else if (subcontent_uuid == null) {
			staticResponseHandler.onFailureGameRawdata("Error: subcontent_uuid can not be null");
		} else if (contentapp_uuid == null) {
			staticResponseHandler.onFailureGameRawdata("Error: contentapp_uuid can not be null");
		} else {

			JSONObject json = new JSONObject();
			try {
				//here everything converts to json, the rawdata
				rawdata.elapsed_time = getTimestamp();

				// Runs after elapsed_time is taken and before packGame, so animations still open
				// are part of the packed data.
				closeOpenAnimation(); //Checks if some animations are open unsaved, and saves them
				
				//Checks whether there is content available for the success and failures
				String message = rawdata.packGame();
				if (message != null && Dbg.D) Log.d(LOG_TAG, message);
				
				//Get the individual components that would make the JSON
				JSONObject jsonData = rawdata.getData();
				
				//Basic data insertion
				json.put("player_uuid", fplayer.player_uuid);
				
				json.put("contentapp_uuid", contentapp_uuid);
				json.put("subcontent_uuid", subcontent_uuid);
				json.put("gameplay_uuid", gameplay_uuid);
				json.put("content_subtype","game");
				
				//Insertion of the essence of the JSON, this is new for the rawdata
				json.put("data", jsonData);

				
				/*
				 * Sends post message to the queue
				 */
				String data = json.toString();
	
				/*
				 * Debugging purposes
				 */
				if (Dbg.D) Log.d(LOG_TAG, "-- Game Rawdata --");
				if (Dbg.D) Log.d(LOG_TAG, json.toString());//Printing the sent message
		
				/*
				 * Sends the post message to de queue and makes the request
				 */
				sendApiPostMessage(createAPIURL(BASIC_RAWDATA), data, PelvarioQueueMethods.SendGameRawdata);
				
				/*
				 * Reset the data of the rawdata
				 */
				rawdata.resetData();
				// Clears the collected events and the counters, like the ebook send, while the
				// gameplay stays open until closeGameplay.
				resetStartPlaying(); //Restores the start playing functions
			} catch (JSONException e) {
				String message;
				message = "JSONError when preparing RawData.";
				Log.e(LOG_TAG, message);
				staticResponseHandler.onFailureGameRawdata(message);
			}
		}
	}
}
