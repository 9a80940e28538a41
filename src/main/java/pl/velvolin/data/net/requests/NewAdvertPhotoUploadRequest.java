/*
 * Parameters for uploading one photo: the four annotated fields become query parameters through
 * QueryParameterObject, while filePath is kept for the caller.
 */
package pl.velvolin.data.net.requests;

/**
 * Photo upload request
 */
public class NewAdvertPhotoUploadRequest extends QueryParameterObject {
    /**
     * Has no QueryParameter annotation, so the path is never added to the query.
     */
    public String filePath;

    @QueryParameter("riak_key")
    public String riakKey;
    @QueryParameter("category")
    public String categoryId;
    @QueryParameter("ad_id")
    public String adId;
    /**
     * Fields left null are skipped when the query is built.
     */
    @QueryParameter("slot")
    public String slot;

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setSlot(String slot) {
        this.slot = slot;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public NewAdvertPhotoUploadRequest(String filePath) {
        this.filePath = filePath;
    }

    public void setRiakKey(String riakKey) {
        this.riakKey = riakKey;
    }
}
