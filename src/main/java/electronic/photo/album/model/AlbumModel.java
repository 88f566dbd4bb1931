/*
 * A LitePal row with a folder name and a creation time kept as preformatted text.
 */
package electronic.photo.album.model;

import org.litepal.crud.LitePalSupport;

/**
 * A private album, kept by LitePal.
 */
public class AlbumModel extends LitePalSupport {
    /**
     * Has no setter in this class, so it stays 0 until LitePal sets it.
     */
    private long id;
    private String folderName;
    private String time;

    public long getId() {
        return id;
    }

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
