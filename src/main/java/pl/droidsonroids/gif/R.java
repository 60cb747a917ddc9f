package pl.droidsonroids.gif;

/** Resource identifiers for attributes defined in the /res folder. */
public final class R {

    /** Styleable resources */
    public final static class Styleable {
        /** Styleable constant for TextureView attributes */
        public final static int[] GifTextureView = new int[]{
                2130772194,
                2130772195
        };
        /** Styleable constant for {@code gifSource} attribute position in GifTextureView attributes array */
        public final static int GifTextureView_gifSource = 0;
        /** Styleable constant for {@code isOpaque} attribute position in GifTextureView attributes array */
        public final static int GifTextureView_isOpaque = 1;
        /** Styleable constant for ImageView attributes */
        public final static int[] GifView = new int[]{
                2130772196
        };
        /** Styleable constant for {@code freezesAnimation} attribute position in GifView attributes array */
        public final static int GifView_freezesAnimation = 0;
    }
}
