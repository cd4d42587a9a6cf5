/*
 * Lists the bus messages as enum constants, so posters and subscribers compare them by identity.
 */
package com.weather.th3zizo.models;

/**
 * Events posted on the EventBus.
 */
public enum Event {
    WEATHER_NEWS_STATUS_CHANGED
}
