/*
 * Converts selections to a JSON array string and back, keeping list order; decoding tolerates bad
 * input instead of throwing.
 */
package app.core.ui.result;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Picked bookmark entries as the text a fragment result carries (a JSON array of {id, type}).
 */
public class SelectionCodec {

    public static String encode(List<FolderSelection> selections) {
        JSONArray array = new JSONArray();
        try {
            for (FolderSelection selection : selections) {
                array.put(new JSONObject().put("id", selection.getId()).put("type", selection.getType()));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return array.toString();
    }

    public static List<FolderSelection> decode(String text) {
        List<FolderSelection> selections = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(text);
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                selections.add(new FolderSelection(item.getString("id"), item.getInt("type")));
            }
        } catch (JSONException | NullPointerException e) {
            return selections;
        }
        return selections;
    }
}
