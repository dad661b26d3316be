/*
 * Holds a two-state mode for an ImageButton and keeps its icon in step: mode 0 shows one drawable
 * and mode 1 the other. toggle flips between them and reset returns to 0. Any other mode given at
 * construction leaves the icon unchanged, and toggle keeps that mode as it is.
 */
package com.talterel.mpression.session;

import android.widget.ImageButton;

import com.talterel.mpression.R;

/**
 * A toggle button that shows one of two icons and switches between them.
 * 
 *
 */
public class IconToggle {
    
    private final ImageButton btn;
    private int mode;
    
    public IconToggle(ImageButton button, int initMode) {
        this.btn = button;
        this.mode = initMode;
        updateIcon();
    }
    
    /**
     * Apart from the constructor, the mode changes only here, and the icon is redrawn each time.
     */
    private void setMode(int mode) {
        this.mode = mode;
        updateIcon();
    }
    
    private void updateIcon() {
        switch(this.mode) {
            case 0:
                btn.setImageResource(R.drawable.moai);
                break;
            case 1:
                btn.setImageResource(R.drawable.dog_icon);
                break;
            default:
                break;
        }
    }
    
    public int getMode() {
        return this.mode;
    }
    
    public void toggle() {
        switch(this.mode) {
            case 0:
                setMode(1);
                break;
            case 1:
                setMode(0);
                break;
            default:
                break;
        }
    }
    
    public void reset() {
        setMode(0);
    }
    
}
