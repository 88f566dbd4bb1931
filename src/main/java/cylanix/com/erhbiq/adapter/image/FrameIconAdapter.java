/*
 * Reuses the tool strip adapter unchanged for the frame editor, so padding is set the same way
 * through setIconPadding().
 */
package cylanix.com.erhbiq.adapter.image;

import java.util.List;

import cylanix.com.erhbiq.adapter.beauty.PsAdapter;

/**
 * The frame editor's tool strip.
 */
public class FrameIconAdapter extends PsAdapter {
    public FrameIconAdapter(List<Integer> icons) {
        super(icons);
    }
}
