/*
 * Wraps a single Ad parsed from the ad key and carries it between components as a Parcelable. The
 * parcel holds only that Ad, written with writeParcelable and read back with Ad's class loader.
 */
package pl.velvolin.data.net.responses;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import pl.velvolin.data.Ad;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SingleAdResponse implements Parcelable {
	@JsonProperty("ad")
	public Ad ad;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(ad, 0);
	}

	public SingleAdResponse() {}

	/**
	 * Reads the one Ad that writeToParcel wrote; a null ad round-trips as null.
	 */
	private SingleAdResponse(Parcel in) {
		ad = in.readParcelable(Ad.class.getClassLoader());
	}

	@SuppressWarnings("unused")
	public static final Parcelable.Creator<SingleAdResponse> CREATOR = new Parcelable.Creator<SingleAdResponse>() {
		public SingleAdResponse createFromParcel(Parcel in) {
			return new SingleAdResponse(in);
		}

		public SingleAdResponse[] newArray(int size) {
			return new SingleAdResponse[size];
		}
	};
}
