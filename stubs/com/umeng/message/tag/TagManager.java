// Stand-in for Umeng push's tag manager, a push service not rebuilt here: it keeps the device's
// tags as a set and answers each change with the tags it now holds.
package com.umeng.message.tag;

import android.os.Handler;
import android.os.Looper;

import com.umeng.message.common.inter.ITagManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

public class TagManager {
    public interface TCallBack {
        void onMessage(boolean isSuccess, ITagManager.Result result);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Set<String> tags = new TreeSet<>();

    public void add(TCallBack callBack, String... added) {
        answer(callBack, "add", tags.addAll(Arrays.asList(added)));
    }

    public void delete(TCallBack callBack, String... deleted) {
        answer(callBack, "delete", tags.removeAll(Arrays.asList(deleted)));
    }

    public void reset(TCallBack callBack) {
        tags.clear();
        answer(callBack, "reset", true);
    }

    private void answer(TCallBack callBack, String operation, boolean changed) {
        final ITagManager.Result result;
        try {
            result = new ITagManager.Result(new JSONObject()
                    .put("operation", operation)
                    .put("changed", changed)
                    .put("tags", new JSONArray(tags))
                    .toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        // The success flag is always true here, and whether the tags changed appears only in the
        // JSON; no request reaches Umeng's servers.
        mainHandler.post(() -> callBack.onMessage(true, result));
    }
}
