/*
 * Reuses the tool strip adapter unchanged for the mask editor, so padding is set the same way
 * through setIconPadding().
 */
package cylanix.com.erhbiq.adapter.edit;

import java.util.List;

import cylanix.com.erhbiq.adapter.beauty.PsAdapter;

/**
 * The mask editor's tool strip.
 */
public class MaskIconAdapter extends PsAdapter {
    public MaskIconAdapter(List<Integer> icons) {
        super(icons);
    }
}
