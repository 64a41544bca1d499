/*
 * Holds an immutable floating-window configuration: side, vertical position, whether the icon may
 * dock, and a type code, all copied from a builder whose build call snapshots its current values.
 */
package com.evdavan.sdk.floatwindow;

import com.evdavan.sdk.bean.FloatViewType;
import com.evdavan.sdk.floatwindow.AbstractFloatView.Direction;

public class FloatViewConfig {

    private final Direction direction;
    private final float position;
    private final boolean adsorbable;
    private final short type;

    private FloatViewConfig(FloatViewConfigBuilder floatViewConfigBuilder) {
        this.direction = floatViewConfigBuilder.direction;
        this.position  = floatViewConfigBuilder.position;
        this.adsorbable  = floatViewConfigBuilder.adsorbable;
        this.type = floatViewConfigBuilder.type;
    }

    public Direction getDirection() {
        return direction;
    }

    public float getPosition() {
        return position;
    }

    public boolean getAdsorbable() {
        return adsorbable;
    }


    public short getType() {
        return type;
    }

    /**
     * Defaults are the left side, position 0.3 and docking on; the constructor's type argument
     * replaces the field default, so every built config carries the type passed in.
     */
    public static class FloatViewConfigBuilder{
        private Direction direction = Direction.LEFT;
        private float position = 0.3f;
        private boolean adsorbable = true;
        private short type = FloatViewType.getDefaultFloatViewType();
        public FloatViewConfigBuilder(short type){
            this.type = type;
        }

        public FloatViewConfigBuilder setDirection(Direction direction){
            this.direction = direction;
            return this;
        }

        /**
         * Stored as given with no range check; the float groups treat a value outside (0, 1] as
         * the top of the screen.
         */
        public FloatViewConfigBuilder setPosition(float position){
            this.position = position;
            return this;
        }

        public FloatViewConfigBuilder setAdsorbable(boolean adsorbable){
            this.adsorbable = adsorbable;
            return this;
        }

        public FloatViewConfig build(){
            return new FloatViewConfig(this);
        }
    }
}
