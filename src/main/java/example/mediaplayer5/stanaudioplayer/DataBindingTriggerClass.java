package example.mediaplayer5.stanaudioplayer;

/**
 * Declares no fields or methods and holds no state.
 */
public class DataBindingTriggerClass {
    // This class is empty.
}
