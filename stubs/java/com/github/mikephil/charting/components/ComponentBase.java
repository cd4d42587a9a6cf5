/*
 * LineChart never checks enabled.
 */
package com.github.mikephil.charting.components;

/**
 * Stand-in for the chart library (not served by any registry): a chart part that can be switched
 * off.
 */
public class ComponentBase
{
    protected boolean enabled = true;

    public void setEnabled( boolean enabled )
    {
        this.enabled = enabled;
    }

    public boolean isEnabled( )
    {
        return enabled;
    }
}
