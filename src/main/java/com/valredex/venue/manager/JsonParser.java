/*
 * Turns server JSON replies into objects with Gson and org.json, and shows the server's
 * ResultMessage as a toast when a reply is refused. One shared instance holds the application
 * context used for those toasts. The methods read the ResultCode field: getObject and parseLogin
 * give "0" a special meaning, while isSuccuss and getMsg treat "100" as success. jsonToObject does
 * no code check.
 */
package com.valredex.venue.manager;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.valredex.venue.entity.MessageEntity;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser {
    /**
     * Created by the first getInstance call, which fixes the context. Contexts passed later are
     * ignored.
     */
    private static JsonParser mInstance;
    private static final String Result_Code = "ResultCode";
    private static final String Result_Message = "ResultMessage";
    private Context context;

    public JsonParser(Context context) {
        this.context = context;
    }

    public static JsonParser getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new JsonParser(context.getApplicationContext());
        }
        return mInstance;
    }

    public <T> T getObject(String json, Class<T> t) {

        try {
            if (!TextUtils.isEmpty(json)) {
                JSONObject obj = new JSONObject(json);
                // Only a "0" code yields an object: the ResultMessage text is itself parsed by
                // Gson as T. Any other code, or empty input, returns null.
                if (obj.getString(Result_Code).equals("0")) {

                    String str = obj.getString(Result_Message);

                    Gson gson = new Gson();
                    return gson.fromJson(str, t);
                }
            }
        } catch (JsonSyntaxException exception) {
            // Gson syntax errors, and org.json errors such as a missing ResultCode, both become a
            // RuntimeException. Callers that must survive bad input have to catch it.
            throw new RuntimeException("解析出错了!");
        } catch (JSONException e) {

            throw new RuntimeException("解析出错了!");
        }
        return null;
    }

    public String ObjectToJson(Object object) {
        // A null object gives an empty string instead of Gson's "null".
        String json = "";
        if (object == null) {
            return json;
        } else {
            Gson gson = new Gson();
            json = gson.toJson(object);
            return json;
        }
    }

    /**
     * No ResultCode check is made here, so callers must test the code themselves (the layouts
     * expect "100"). Empty input or malformed JSON gives null.
     */
    public Object jsonToObject(String json, Class<?> t) {
        Gson gson = new Gson();
        try {
            return gson.fromJson(json, t);
        } catch (JsonSyntaxException e) {
            return null;
        }
    }


    public void show(JSONObject jsonObject) throws JSONException {
        // getString throws JSONException when ResultMessage is absent. The callers' catch blocks
        // turn that into a false or null result.
        String message = jsonObject.getString(Result_Message);
        if (!TextUtils.isEmpty(message)) {
            Toast.makeText(context, message,
                    Toast.LENGTH_SHORT).show();

        }
    }

    public boolean parseLogin(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            // Here "0" means the login was refused: the message is shown and false returned. Any
            // other code returns true, and malformed JSON returns false.
            if (obj.getString(Result_Code).equals("0")) {
                show(obj);
                return false;
            }
            return true;
        } catch (JSONException e) {

            e.printStackTrace();
        }
        return false;
    }

    public boolean isSuccuss(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            // "100" is success. Any other code shows ResultMessage and returns false, as does
            // unparsable input.
            if (obj.getString(Result_Code).equals("100")) {
                return true;
            } else {
                show(obj);
                return false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    public List<MessageEntity> getMsg(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            if (obj.getString(Result_Code).equals("100")) {
                String str = obj.getString("MsgInfo");
                // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
                // MessageEntity items from the MsgInfo text.
                Type listType = new TypeToken<ArrayList<MessageEntity>>() {
                }.getType();
                Gson gson = new Gson();
                List<MessageEntity> msg = gson.fromJson(str, listType);
                return msg;
            } else {
                show(obj);
                return null;
            }
        } catch (JSONException e) {

            e.printStackTrace();
        }
        return null;
    }
}
