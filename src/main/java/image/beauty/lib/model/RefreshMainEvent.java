package image.beauty.lib.model;

/**
 * Posted after a picture is saved, so screens listing pictures can reload.
 */
public class RefreshMainEvent {
}
