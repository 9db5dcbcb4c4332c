/*
 * Fetches one page of a timeline in the background and routes the result by mode. doInBackground
 * picks the API call from timelineType, using the paging params set through setParams, and passes
 * most results through WeiboTextFormatter. onSuccess then dispatches on mode: mode 0 calls
 * onSaveResult and caches the result as JSON in the "saved" preferences, mode 1 calls onLoaded,
 * and mode 2 calls onNewListResult. Those three hooks do nothing here and are meant for
 * subclasses. Callers set mode, timelineType and the params before the task runs.
 */
package org.pribenia.lightwb;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.io.IOException;

import org.pribenia.weibo.sina.RequestParams;
import org.pribenia.weibo.sina.SinaWeiboAPI;
import org.pribenia.weibo.sina.SinaWeiboAccessToken;

public class WeiboAsyncTask<Params, Result> extends BaseWeiboTask<Params, Result> {
	/**
	 * Starts as empty params until setParams replaces them.
	 */
	private RequestParams paging = new RequestParams();
    SinaWeiboAccessToken token;
    protected Gson gson;
    private SharedPreferences prefs;
    /**
     * Chooses the onSuccess branch; values other than 0, 1 and 2 do nothing after the fetch.
     */
    int mode = 0;
    /**
     * Chooses the API call in doInBackground and also forms the cache key in mode 0.
     */
    int timelineType = 0;

    public WeiboAsyncTask(Context context, SinaWeiboAccessToken token) {
        super(context);
        gson = new Gson();
        this.token = token;
        prefs = context.getSharedPreferences("saved", Context.MODE_PRIVATE);
    }

    @Override
    protected final Result doInBackground(Params... params) throws IOException {
        SinaWeiboAPI api = new SinaWeiboAPI(token);
        Result result;
        WeiboTextFormatter formatter = new WeiboTextFormatter(context);
        switch (timelineType) {
            case 0:
                result = (Result) formatter.formatWeibos(api.getHomeTimeline(paging));
                break;
            case 1:
                result = (Result) formatter.formatWeibos(api.getUserTimeline(paging));
                break;
            case 2:
                result = (Result) formatter.formatWeibos(api.getMyFav(paging));
                break;
            case 3:
                result = (Result) formatter.formatWeibos(api.getAtMe(paging));
                break;
            case 4:
                // Comments (4) and reposts (5) are returned unformatted; WeiboCommentsTask formats
                // them in its onSuccess.
                result = (Result) api.getFullWeiboComments(paging);
                break;
            case 5:
                result = (Result) api.getFullWeiboReposts(paging);
                break;
            case 6:
                // Only the comment list of the response is formatted and returned, so Result must
                // be that list type for type 6.
                result = (Result) formatter.formatWeibos(api.getToMeComments(paging).getComments());
            	break;
            case 7:
            	result = (Result) formatter.formatWeibos(api.getTopSWeibo(paging));
            	break;
            case 8:
            	result = (Result) formatter.formatWeibos(api.getTopNewsWeibo(paging));
            	break;
            case 9:
            	result = (Result) formatter.formatWeibos(api.getHotHourWeibo(paging));
            	break;
            default:
                // Unknown types fall back to the home timeline without formatting.
                result = (Result) api.getHomeTimeline(paging);
                break;
        }
        return result;
    }
    
    @Override
    protected void onSuccess(Result result) {
    	switch (mode) {
		case 0: {
	        onSaveResult(result);
        	SharedPreferences.Editor editor = prefs.edit();
        	// Keyed by type, so each timeline keeps its own cache; for example, type 3 is saved
        	// under "last_weibo_3". commit writes synchronously.
        	editor.putString("last_weibo_" + timelineType, gson.toJson(result));
        	editor.commit();
		}
			break;
		case 1: {
			onLoaded(result);
		}
			break;
		case 2: {
	        onNewListResult(result);
		}
			break;

		default:
			break;
		}
    }
    
    protected void onLoaded(Result r) {
    	
    }
    
    protected void onSaveResult(Result result) {
    	
    }
    
    protected void onNewListResult(Result r) {
    	
    }
    
    @Override
    public final void setParams(RequestParams params) {
    	paging = params;
    }
}
