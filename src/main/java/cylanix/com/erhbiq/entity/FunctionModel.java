/*
 * Holds the icon resource and name of one image-edit tool, fixed once built, and builds the fixed
 * list of tools for the grid.
 */
package cylanix.com.erhbiq.entity;

import java.util.Arrays;
import java.util.List;

import cylanix.com.erhbiq.R;

/**
 * One entry of the image-edit grid.
 */
public class FunctionModel {
    private final int icon;
    private final String name;

    public FunctionModel(int icon, String name) {
        this.icon = icon;
        this.name = name;
    }

    /**
     * The grid, in the order of the request codes ImageEditFragment.handlePickerResult switches on.
     */
    public static List<FunctionModel> getData() {
        // Arrays.asList gives a fixed-size list. The entries map to request codes by position, so
        // reordering or inserting one shifts the meaning of every later tool.
        return Arrays.asList(new FunctionModel(R.mipmap.ic_ps_btn01, "裁剪"),
                new FunctionModel(R.mipmap.ic_ps_btn02, "旋转"),
                new FunctionModel(R.mipmap.ic_ps_btn03, "滤镜"),
                new FunctionModel(R.mipmap.ic_ps_btn05, "文字"),
                new FunctionModel(R.mipmap.ic_ps_btn10, "模糊"),
                new FunctionModel(R.mipmap.ic_ps_btn11, "暗角"),
                new FunctionModel(R.mipmap.ic_ps_btn08, "涂鸦"),
                new FunctionModel(R.mipmap.ic_ps_btn06, "贴纸"));
    }

    public int getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }
}
