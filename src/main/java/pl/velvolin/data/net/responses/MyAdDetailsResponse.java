/*
 * Holds the details of one of the user's own ads as read from JSON by Jackson, and carries them
 * between Android components as a Parcelable. Jackson fills the fields through the @JsonProperty
 * keys and skips unknown keys. The private Parcel constructor and writeToParcel then copy every
 * field in one fixed order, so the two must change together. Getters are read-only except for
 * canEdit and the two answer counters, which callers can overwrite after parsing. ModeratedReason
 * is a nested Parcelable that travels inside the parent parcel.
 */
package pl.velvolin.data.net.responses;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MyAdDetailsResponse implements Parcelable {
	/**
	 * Values seen in statusType. The four besides unpaid have the same text as the values of
	 * MyAdsListResponse.Type.
	 */
	public static final String STATUS_TYPE_ACTIVE = "active";
	public static final String STATUS_TYPE_WAITING = "waiting";
	public static final String STATUS_TYPE_UNPAID = "unpaid";
	public static final String STATUS_TYPE_ARCHIVE = "archive";
	public static final String STATUS_TYPE_MODERATED = "moderated";

	/**
	 * Values seen in status, a field separate from statusType; active and moderated appear in both
	 * sets with the same text.
	 */
	public static final String STATUS_ACTIVE = "active";
	public static final String STATUS_MODERATED = "moderated";
	public static final String STATUS_OUTDATED = "outdated";
	public static final String STATUS_LIMITED = "limited";
	public static final String STATUS_DISABLED = "disabled";

	/**
	 * Null when the key is absent; writeParcelable in writeToParcel also carries a null through
	 * and it reads back as null.
	 */
	@JsonProperty("moderated_reason")
	private ModeratedReason moderationReason;

	@JsonProperty("category_path")
	private List<String> categoryPath;

	/**
	 * Free-form key/value pairs, parcelled with writeSerializable, which works because HashMap is
	 * Serializable.
	 */
	@JsonProperty("params")
	private HashMap<String, String> params;

	@JsonProperty("promote_url")
	private String promoteUrl;
	@JsonProperty("status")
	private String status;

	@JsonProperty("status_type")
	private String statusType;
	@JsonProperty("status_label")
	private String statusLabel;

	@JsonProperty("can_activate")
	private boolean canActivate;
	@JsonProperty("can_promote")
	private boolean canPromote;
	@JsonProperty("can_confirm")
	private boolean canConfirm;
	@JsonProperty("can_refresh")
	private boolean canRefresh;
	@JsonProperty("can_preview")
	private boolean canPreview;
	@JsonProperty("can_deactivate")
	private boolean canDeactivate;
	@JsonProperty("can_edit")
	private boolean canEdit;
	@JsonProperty("can_remove")
	private boolean canRemove;

	@JsonProperty("photo")
	private String photoUri;
	@JsonProperty("id")
	private String id;
	@JsonProperty("preview_url")
	private String previewUrl;
	@JsonProperty("edit_url")
	private String editUrl;

	/**
	 * -1 marks a count the server did not send, because Jackson keeps the initial value when the
	 * key is absent; isTotalAnswersAvailable tests for it.
	 */
	@JsonProperty("answers_unreaded")
	private int unreadedAnswers = -1;
	@JsonProperty("answers_total")
	private int totalAnswers = -1;

	@JsonProperty("highlighted")
	private boolean highlighted = false;
	@JsonProperty("urgent")
	private boolean urgent = false;
	@JsonProperty("topAd")
	private boolean topAd = false;

	@JsonProperty("topads_to")
	private String topadsTo;

	/**
	 * Jackson needs this empty constructor; it builds the object first and sets the fields
	 * afterwards.
	 */
	public MyAdDetailsResponse(){}

    /**
     * Reads the fields in exactly the order writeToParcel wrote them; one swapped line shifts
     * every later read onto the wrong bytes.
     */
    private MyAdDetailsResponse(Parcel in) {
		id = in.readString();
		categoryPath = new ArrayList<String>();
		// categoryPath always starts as a new list, so it is never null after unparcelling. status
		// is read on the same line, straight after the list.
		in.readList(categoryPath, List.class.getClassLoader());		status = in.readString();
		statusType = in.readString();
		statusLabel = in.readString();
		photoUri = in.readString();
		previewUrl = in.readString();
		editUrl = in.readString();
		// Each boolean travels as one byte, 1 for true and 0 for false; any non-zero byte reads
		// back as true.
		canRemove = in.readByte() != 0;
		highlighted = in.readByte() != 0;
		urgent = in.readByte() != 0;
		topAd = in.readByte() != 0;
		canPreview = in.readByte() != 0;
		canDeactivate = in.readByte() != 0;
		canEdit = in.readByte() != 0;
		// Unchecked cast: the serialized object must be the HashMap that writeToParcel wrote.
		params = (HashMap<String, String>) in.readSerializable();
		moderationReason = in.readParcelable(ModeratedReason.class.getClassLoader());
		unreadedAnswers = in.readInt();
		totalAnswers = in.readInt();
		canActivate = in.readByte() != 0;
		canPromote = in.readByte() != 0;
		canConfirm = in.readByte() != 0;
		canRefresh = in.readByte() != 0;
		promoteUrl = in.readString();
		topadsTo = in.readString();
	}

	public String getId() {
		return id;
	}

	public ModeratedReason getModerationReason() {
		return moderationReason;
	}

	public List<String> getCategoryPath() {
		return categoryPath;
	}

	public String getStatus() {
		return status;
	}

	public String getStatusType() {
		return statusType;
	}

	public String getStatusLabel() {
		return statusLabel;
	}

	public String getPhotoUri() {
		return photoUri;
	}

	public String getPreviewUrl() {
		return previewUrl;
	}

	public String getEditUrl() {
		return editUrl;
	}

	public boolean isCanRemove() {
		return canRemove;
	}

	public boolean isCanActivate() {
		return canActivate;
	}

	public boolean isCanPromote() {
		return canPromote;
	}

	public boolean isCanConfirm() {
		return canConfirm;
	}

	public boolean isCanRefresh() {
		return canRefresh;
	}

	public boolean isCanPreview() {
		return canPreview;
	}

	public boolean isCanDeactivate() {
		return canDeactivate;
	}

	public HashMap<String, String> getParams() {
		return params;
	}


	public boolean isCanEdit() {
		return canEdit;
	}

	public String getPromoteUrl(){
		return promoteUrl;
	}

	/**
	 * Lets a caller override the server's canEdit flag after parsing; writeToParcel passes on the
	 * new value.
	 */
	public void setCanEdit(boolean canEdit){
		this.canEdit = canEdit;
	}

	public int getTotalAnswers() {
		return totalAnswers;
	}

	public int getUnreadedAnswers() {
		return unreadedAnswers;
	}

	/**
	 * False only for the -1 default. Zero is a real count, so a response with answers_total 0
	 * reports true.
	 */
	public boolean isTotalAnswersAvailable(){
		return totalAnswers != -1;
	}

	/**
	 * Setting -1 makes isTotalAnswersAvailable return false again.
	 */
	public void setTotalAnswers(int totalAnswers){
		this.totalAnswers = totalAnswers;
	}

	public void setUnreadedAnswers(int unreadedAnswers){
		this.unreadedAnswers = unreadedAnswers;
	}

	public boolean isHighlighted(){
		return highlighted;
	}

	public boolean isUrgent(){
		return urgent;
	}

	public boolean isTopAd(){
		return topAd;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public String getTopadsTo(){
		return topadsTo;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeList(categoryPath);
		dest.writeString(status);
		dest.writeString(statusType);
		dest.writeString(statusLabel);
		dest.writeString(photoUri);
		dest.writeString(previewUrl);
		dest.writeString(editUrl);
		dest.writeByte((byte) (canRemove ? 1 : 0));
		dest.writeByte((byte) (highlighted ? 1 : 0));
		dest.writeByte((byte) (urgent ? 1 : 0));
		dest.writeByte((byte) (topAd ? 1 : 0));
		dest.writeByte((byte) (canPreview ? 1 : 0));
		dest.writeByte((byte) (canDeactivate ? 1 : 0));
		dest.writeByte((byte) (canEdit ? 1 : 0));
		dest.writeSerializable(params);
		// The nested reason is written with flags 0, so no special parcel flags apply.
		dest.writeParcelable(moderationReason, 0);
		dest.writeInt(unreadedAnswers);
		dest.writeInt(totalAnswers);
		dest.writeByte((byte) (canActivate ? 1 : 0));
		dest.writeByte((byte) (canPromote ? 1 : 0));
		dest.writeByte((byte) (canConfirm ? 1 : 0));
		dest.writeByte((byte) (canRefresh ? 1 : 0));
		dest.writeString(promoteUrl);
		dest.writeString(topadsTo);
	}

	@SuppressWarnings("unused")
	public static final Parcelable.Creator<MyAdDetailsResponse> CREATOR = new Parcelable.Creator<MyAdDetailsResponse>() {
		public MyAdDetailsResponse createFromParcel(Parcel in) {
			return new MyAdDetailsResponse(in);
		}

		public MyAdDetailsResponse[] newArray(int size) {
			return new MyAdDetailsResponse[size];
		}
	};

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class ModeratedReason implements Parcelable {
		@JsonProperty("label")
		public String label;

		@JsonProperty("can_fix")
		public boolean canFix;

		@JsonProperty("reedit")
		public String reedit;

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(label);
			dest.writeByte((byte) (canFix ? 1 : 0));
			dest.writeString(reedit);
		}

		public ModeratedReason(){}

		@SuppressWarnings("unused")
		public static final Parcelable.Creator<ModeratedReason> CREATOR = new Parcelable.Creator<ModeratedReason>() {
			public ModeratedReason createFromParcel(Parcel in) {
				return new ModeratedReason(in);
			}

			public ModeratedReason[] newArray(int size) {
				return new ModeratedReason[size];
			}
		};

		private ModeratedReason(Parcel in) {
			label = in.readString();
			canFix = in.readByte() != 0;
			reedit = in.readString();
		}
	}
}
