package it.android.demi.elettronica.api;

/**
 * Answer of p_list.php, filled by Gson. No caller reads the list yet, so no field is kept.
 */
public class Plugins {
}
