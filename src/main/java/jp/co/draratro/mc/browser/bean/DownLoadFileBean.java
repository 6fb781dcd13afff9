/*
 * Holder for one download record: its id, file URI, title, size in bytes, source URI, media URI
 * and media type, set and read through paired accessors. toString prints every field except the
 * id.
 */
package jp.co.draratro.mc.browser.bean;

public class DownLoadFileBean {

    private long mId;
    private String mFileUri;
    private String mTitle;
    private long mFileSize;

    private String mUri;
    private String mMediaUri;
    private String mMediaType;

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        this.mId = id;
    }

    public String getFileUri() {
        return mFileUri;
    }

    public void setFileUri(String fileUri) {
        this.mFileUri = fileUri;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public long getFileSize() {
        return mFileSize;
    }

    public void setFileSize(long fileSize) {
        this.mFileSize = fileSize;
    }

    public String getUri() {
        return mUri;
    }

    /**
     * The parameter is named url, but it is stored as mUri and read back by getUri.
     */
    public void setUri(String url) {
        this.mUri = url;
    }

    public String getMediaUri() {
        return mMediaUri;
    }

    public void setMediaUri(String mediaUri) {
        this.mMediaUri = mediaUri;
    }

    public String getMediaType() {
        return mMediaType;
    }

    public void setMediaType(String mediaType) {
        this.mMediaType = mediaType;
    }

    @Override
    public String toString() {
        // mId is left out of this text, so two records that differ only in id print the same.
        return "DownLoadFileBean{" +
                "mFileUri='" + mFileUri + '\'' +
                ", mTitle='" + mTitle + '\'' +
                ", mFileSize=" + mFileSize +
                ", mUri='" + mUri + '\'' +
                ", mMediaUri='" + mMediaUri + '\'' +
                ", mMediaType='" + mMediaType + '\'' +
                '}';
    }
}
