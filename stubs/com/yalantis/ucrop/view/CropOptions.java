// Stand-in for uCrop (not served by any registry): the crop frame's aspect and the largest output
// size in pixels; 0 leaves either free.
package com.yalantis.ucrop.view;

public class CropOptions {
    public int aspectRatioX;
    public int aspectRatioY;
    public int maxSizeX;
    public int maxSizeY;
}
