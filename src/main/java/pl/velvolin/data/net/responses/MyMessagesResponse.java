/*
 * Holds one page of the user's messages as parsed by Jackson, with page counters, and can be
 * passed on as a Parcelable. Only the messages list is written to and read from the parcel, so
 * page, totalPages, totalItems and itemsOnPage come back as zero on the receiving side.
 */
package pl.velvolin.data.net.responses;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import pl.velvolin.data.MyMessage;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MyMessagesResponse implements Parcelable {
	@JsonProperty("total_items")
	public long totalItems;

	@JsonProperty("page")
	public int page;

	@JsonProperty("total_pages")
	public int totalPages;

	@JsonProperty("messages")
	public List<MyMessage> messages;

	@JsonProperty("items_on_page")
	public int itemsOnPage;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeTypedList(messages);
	}

	public MyMessagesResponse(){}

    /**
     * Starts from an empty list and fills it with readTypedList using MyMessage.CREATOR, which
     * matches the writeTypedList call in writeToParcel.
     */
    private MyMessagesResponse(Parcel in) {
	    if(messages == null)
	        messages = new ArrayList<MyMessage>();

		in.readTypedList(messages, MyMessage.CREATOR);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<MyMessagesResponse> CREATOR = new Parcelable.Creator<MyMessagesResponse>() {
        public MyMessagesResponse createFromParcel(Parcel in) {
            return new MyMessagesResponse(in);
        }

        public MyMessagesResponse[] newArray(int size) {
            return new MyMessagesResponse[size];
        }
    };
}
