/*
 * Wraps one handler Message from AsyncHttpClient and decodes its JSON body into result code,
 * message, token fields and a "results" object, all at construction time. File-download messages
 * skip decoding, so their fields stay unset. The status checks compare resultCode with fixed codes
 * and report false when it is null. Accessors give other classes the request parameters carried in
 * the message's data Bundle and the fields of the decoded results.
 */
package cn.zenbelix.yy.db;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Message;

import org.json.JSONObject;

public class MSResponse
{
	private Message msg;

	private Object apiResponse;
	public String resultCode;
	public String resultMsg;
	public String authCode;
	public String tknData;
	public String tknUpdate;
	public JSONObject data;
	
	public int type;
	public int forType;

	/**
	 * decode's boolean result is not kept, so callers can tell failures apart only through null
	 * fields.
	 */
	public MSResponse(Message m)
	{
		msg = m;
		decode();
	}

	private boolean decode()
	{
		// For file requests msg.obj is not read and type, forType and resultCode stay unset, so
		// isSuccessful is false.
		if (msg.arg1 == AsyncHttpClient.HTTP_REQUEST_FOR_FILE)
		{
			return true;
		}
		else
		{
			apiResponse = msg.obj;
			type = msg.what;
			forType = msg.arg1;
			String jsonStr = (String) apiResponse;
			Util.log("API Response:\n" + jsonStr);

			// process for empty string
			if (jsonStr.equals("[]"))
			{
				return false;
			}
			else
			{
				JSONObject jobj;
				try
				{
					jobj = new JSONObject(jsonStr);
					resultCode = jobj.getString("resultCode");
					authCode = jobj.getString("authCode");
					resultMsg = jobj.getString("msg");
					// Fields are set in order, so if "results" is missing or not an object,
					// resultCode, authCode and resultMsg stay set while data becomes null.
					data = (JSONObject)jobj.get("results");
					tknUpdate = jobj.getString("tknUpdate");
					// optString gives "" when tknData is missing, where the getString calls above
					// would throw.
					tknData = jobj.optString("tknData");
					Util.log(resultMsg);
				}
				catch (Exception e)
				{
					e.printStackTrace();
					data = null;
				}
			}

			return true;
		}
	}

	public boolean isSuccessful()
	{
		boolean result;
		try
		{
			// "1" means success; a null resultCode throws NullPointerException, which is caught
			// and read as false.
			result = resultCode.equals("1");
		} 
		catch (NullPointerException e) 
		{
			result = false;
		}
		
		return result;
	}
	
	public boolean isOtherDeviceLogin()
	{
		boolean result;
		try
		{
			// Success is "1", this check is "98" and isOverDue is "99", each false when resultCode
			// is null.
			result = resultCode.equals("98");
		} 
		catch (NullPointerException e) 
		{
			result = false;
		}
		
		return result;
	}
	
	public boolean isOverDue() 
	{
		boolean result;
		try
		{
			result = resultCode.equals("99");
		} 
		catch (NullPointerException e) 
		{
			result = false;
		}
		
		return result;
	}

	public String getResult()
	{
		return resultMsg;
	}

	public Object getRequestParam(String paramName, boolean fromRequestString)
	{
		Object res;
		if (fromRequestString)
		{
			// The request parameters are kept as one JSON string under "params" in the message
			// Bundle; a missing key or unparsable string leaves res null.
			String paramStr = msg.getData().getString("params");
			res = null;
			try
			{
				JSONObject paramObj = new JSONObject(paramStr);
				res = paramObj.get(paramName);
			}
			catch (Exception e)
			{
			}
		}
		else
		{
			// Otherwise the name is looked up directly in the Bundle.
			res = msg.getData().get(paramName);
		}
		return res;
	}

	/**
	 * get filed from message response
	 * @param paramName
	 * @return
	 */
	public Object getResponseField(String paramName)
	{
		Object res = null;
		try
		{
			// A null data or a missing key throws, which is caught and returned as null.
			res = data.get(paramName);
		}
		catch (Exception e)
		{
		}
		return res;
	}
	
	/**
	 * get tknUpdate from message response
	 * @return
	 */
	public String getTknUpdate() 
	{
		return tknUpdate;
	}
	
	/**
	 * get tknData from message response
	 * @return
	 */
	public String getTknData() 
	{
		return tknData;
	}
	
	/**
	 * 判断是否有网络
	 * @param ctx
	 * @return
	 */
	public boolean isNetWorkConnected(Context ctx) 
	{
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        return ni != null && ni.isConnectedOrConnecting();
	}
}
