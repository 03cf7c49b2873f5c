package app.sellevex.com.jobadmobile.Model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * One work-experience (type "1") or education (type "2") entry of the profile's CV. Gson reads it
 * from CVData's "WorkExprience" and "Education" arrays; it travels to the edit dialogs as a
 * Parcelable.
 *
 * The server sends dates as epoch-millisecond strings. ProfileActivity turns them into "MMM yyyy"
 * (work) or "yyyy" (education) for display, and getJSONObject turns them back for the update.
 */
public class CV implements Parcelable {

    /** Server id of the entry; 0 for an entry added on the device and not saved yet. */
    @SerializedName("Id")
    @Expose
    private int id;

    @SerializedName("Type")
    @Expose
    private String type;

    @SerializedName("StartDate")
    @Expose
    private String startDate;

    @SerializedName("EndDate")
    @Expose
    private String endDate;

    @SerializedName("Desc")
    @Expose
    private String desc;

    /** Company name for work, school for education. */
    @SerializedName("Title")
    @Expose
    private String title;

    public CV(int id, String type, String startDate, String endDate, String desc, String title) {
        this.id = id;
        this.type = type;
        this.startDate = startDate;
        this.endDate = endDate;
        this.desc = desc;
        this.title = title;
    }

    public int getId() {
        return id;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * One element of the "cvlist" array posted to AddDetailCV, with the same keys as the response.
     * Dates go back as epoch-millisecond strings; a missing date is JSON null.
     */
    public JSONObject getJSONObject() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("Id", id);
        obj.put("Type", type);
        obj.put("StartDate", toEpochMillis(startDate));
        obj.put("EndDate", toEpochMillis(endDate));
        obj.put("Desc", desc);
        obj.put("Title", title);
        return obj;
    }

    /**
     * "MMM yyyy" (e.g. "Mar 2016") or "yyyy" (e.g. "2017") to the epoch milliseconds of the first
     * day of that month or year, as text. A value already in milliseconds is kept; any other text
     * is sent as it is.
     */
    private Object toEpochMillis(String date) {
        if (date == null || date.trim().length() == 0) {
            return JSONObject.NULL;
        }
        String value = date.trim();
        if (value.matches("-?\\d{5,}")) {
            return value;
        }
        String pattern = value.matches("\\d{4}") ? "yyyy" : "MMM yyyy";
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ENGLISH);
        format.setLenient(false);
        try {
            return String.valueOf(format.parse(value).getTime());
        } catch (ParseException e) {
            return value;
        }
    }

    @Override
    public String toString() {
        return "CV{" +
                "id=" + id +
                ", type='" + type + '\'' +
                ", startDate='" + startDate + '\'' +
                ", endDate='" + endDate + '\'' +
                ", desc='" + desc + '\'' +
                ", title='" + title + '\'' +
                '}';
    }

    /**
     * Reads in exactly the order writeToParcel writes.
     */
    protected CV(Parcel in) {
        id = in.readInt();
        type = in.readString();
        startDate = in.readString();
        endDate = in.readString();
        desc = in.readString();
        title = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(type);
        dest.writeString(startDate);
        dest.writeString(endDate);
        dest.writeString(desc);
        dest.writeString(title);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<CV> CREATOR = new Parcelable.Creator<CV>() {
        @Override
        public CV createFromParcel(Parcel in) {
            return new CV(in);
        }

        @Override
        public CV[] newArray(int size) {
            return new CV[size];
        }
    };
}
