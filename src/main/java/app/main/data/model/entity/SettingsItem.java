/*
 * A plain holder for one stored row; name, value and id can be read back directly, while the times
 * and the status leave the object only through toJson.
 */
package app.main.data.model.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A stored user agent as the editor handles it: id, name, agent text, times and status.
 */
public class SettingsItem {
    private int id;
    private String name;
    private String value;
    private long createdAt;
    private long updatedAt;
    private int status;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getValue() { return value; }
    public void setValue(String value) { this.value = value; }
    public void setCreatedAt(long createdAt) { this.createdAt = createdAt; }
    public void setUpdatedAt(long updatedAt) { this.updatedAt = updatedAt; }
    public void setStatus(int status) { this.status = status; }

    /**
     * Builds an object with the keys id, name, value, createdAt, updatedAt and status. org.json
     * drops a key whose value is null, so a null name or value yields no such key. A JSONException
     * is swallowed, so the keys put before it are kept.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", id).put("name", name).put("value", value)
                    .put("createdAt", createdAt).put("updatedAt", updatedAt).put("status", status);
        } catch (JSONException ignored) {
        }
        return json;
    }
}
