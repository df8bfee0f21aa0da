/*
 * Track record with the same eleven String fields as Blog plus an int id, exposed both as public
 * fields and through getters and setters. Three constructors fill different subsets: none, all
 * twelve values, or only title, collection and composer, with the rest left null and id left at 0.
 */
package example.mediaplayer5.stanaudioplayer.Model;

public class TrackListModel {
    public String title;
    public String composer;
    public String origkey;
    public String origtempo;
    public String filedirectory;
    public String collectionFB;
    public String filename;
    public String hastransposefiles;
    public String hasnotebasher;
    public String pauseposition;
    public String pausebar;
    /**
     * A primitive, so it is 0 rather than null whenever a constructor does not set it; 0 therefore
     * cannot be told apart from an unset id.
     */
    public int id;


    public TrackListModel() {

    }

    /**
     * Takes the eleven Strings in field order followed by id; since they share a type, swapped
     * arguments compile without warning.
     */
    public TrackListModel(String title, String composer, String origkey, String origtempo, String filedirectory, String collectionFB, String filename, String hastransposefiles, String hasnotebasher, String pauseposition, String pausebar, int id) {
        this.title = title;
        this.composer = composer;
        this.origkey = origkey;
        this.origtempo = origtempo;
        this.filedirectory = filedirectory;
        this.collectionFB = collectionFB;
        this.filename = filename;
        this.hastransposefiles = hastransposefiles;
        this.hasnotebasher = hasnotebasher;
        this.pauseposition = pauseposition;
        this.pausebar = pausebar;
        this.id=id;
    }

    /**
     * Parameter order here is title, collectionFB, composer, which differs from the field order
     * used by the full constructor. Every other String field stays null and id stays 0, so a
     * record built this way lacks the filename and directory needed to locate its audio.
     */
    public TrackListModel(String title, String collectionFB, String composer) {
        this.title=title;
        this.collectionFB=collectionFB;
        this.composer=composer;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getComposer() {
        return composer;
    }

    public void setComposer(String composer) {
        this.composer = composer;
    }

    public String getOrigkey() {
        return origkey;
    }

    public void setOrigkey(String origkey) {
        this.origkey = origkey;
    }

    public String getOrigtempo() {
        return origtempo;
    }

    public void setOrigtempo(String origtempo) {
        this.origtempo = origtempo;
    }

    public String getFiledirectory() {
        return filedirectory;
    }

    public void setFiledirectory(String filedirectory) {
        this.filedirectory = filedirectory;
    }

    public String getCollectionFB() {
        return collectionFB;
    }

    public void setCollectionFB(String collectionFB) {
        this.collectionFB = collectionFB;
    }

    /**
     * Holds the base file name shared by a track's audio files, without any suffix or directory.
     */
    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getHastransposefiles() {
        return hastransposefiles;
    }

    public void setHastransposefiles(String hastransposefiles) {
        this.hastransposefiles = hastransposefiles;
    }

    public String getHasnotebasher() {
        return hasnotebasher;
    }

    public void setHasnotebasher(String hasnotebasher) {
        this.hasnotebasher = hasnotebasher;
    }

    public String getPauseposition() {
        return pauseposition;
    }

    public void setPauseposition(String pauseposition) {
        this.pauseposition = pauseposition;
    }

    public String getPausebar() {
        return pausebar;
    }

    public void setPausebar(String pausebar) {
        this.pausebar = pausebar;
    }

    /**
     * Returns 0 for records built with the empty or three-argument constructor unless setId was
     * called.
     */
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
