package ui;

/**
 * Called by Slider once a drag ends, with the final value in the range 0 to 1.
 */
public interface SliderCallback{
    public void sliderCallback(double value);
}
