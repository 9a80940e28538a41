/*
 * One reason a user can pick when ending an ad, parsed by Jackson and passable as a Parcelable.
 * writeToParcel and the private constructor share one order: id, label, withDescription as a byte,
 * then the status and message fields inherited from BaseResponse, so the inherited values survive
 * the trip as well.
 */
package pl.velvolin.data.net.responses;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TerminationAdReason extends BaseResponse implements Parcelable {
	@JsonProperty("id")
	public long id;
	@JsonProperty("label")
	public String label;
	@JsonProperty("with_description")
	public boolean withDescription;


	public long getId() {
		return id;
	}

	public String getLabel() {
		return label;
	}

	public boolean isWithDescription() {
		return withDescription;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(id);
		dest.writeString(label);
		dest.writeByte(withDescription ? (byte) 1 : (byte) 0);
		dest.writeString(status);
		dest.writeString(message);
	}

	public TerminationAdReason() {
	}

	/**
	 * Must read in the same order that writeToParcel writes; withDescription is true for any
	 * non-zero byte.
	 */
	private TerminationAdReason(Parcel in) {
		id = in.readLong();
		label = in.readString();
		withDescription = in.readByte() != 0;
		status = in.readString();
		message = in.readString();
	}

	public static final Creator<TerminationAdReason> CREATOR = new Creator<TerminationAdReason>() {
		@Override
		public TerminationAdReason createFromParcel(Parcel source) {
			return new TerminationAdReason(source);
		}

		@Override
		public TerminationAdReason[] newArray(int size) {
			return new TerminationAdReason[size];
		}
	};
}
