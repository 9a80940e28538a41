/*
 * Shares one static, mutable list of ads across the app; it stays null until something assigns it.
 */
package pl.velvolin.data.bus;

import java.util.ArrayList;

import pl.velvolin.data.Ad;

public class CurrentAdsController {
	public static ArrayList<Ad> ads;

}
