/*
 * Maps a Wi-Fi centre frequency in MHz to its channel number as a string, which the level meter
 * shows with the matched access point's details.
 */
package com.landeza.wifidroid;

public class functions
{
	
	/**************************************
	 * 
	 * Methods
	 *
	 **************************************/
	
	/*****************************
	 * 
	 * Get the channel from Frequency value
	 * 
	 *****************************/
	public final static String getChannel(int Frequency) 
	{
	
		// Each branch matches one exact frequency, so any value not listed, including one a few
		// MHz off, falls through to "0". The 2.4 GHz channels 1–13 are 5 MHz apart from 2412
		// upward, with 14 alone at 2484, so 2437 returns "6". The labels are not unique across
		// bands: 2442 and 5035 both return "7", so callers that need the band must keep the
		// frequency too.
		return Frequency == 2412 ? "1" :
			Frequency == 2417 ? "2" :
    		Frequency == 2422 ? "3" :
            Frequency == 2427 ? "4" :
            Frequency == 2432 ? "5" :
            Frequency == 2437 ? "6" :
            Frequency == 2442 ? "7" :
            Frequency == 2447 ? "8" :
            Frequency == 2452 ? "9" :
            Frequency == 2457 ? "10" :
            Frequency == 2462 ? "11" :
            Frequency == 2467 ? "12" :
            Frequency == 2472 ? "13" :
            Frequency == 2484 ? "14" :
            Frequency == 4915 ? "183" :
            Frequency == 4920 ? "184" :
            Frequency == 4925 ? "185" :
            Frequency == 4935 ? "187" :
            Frequency == 4940 ? "188" :
            Frequency == 4945 ? "189" :
            Frequency == 4960 ? "192" :
            Frequency == 4980 ? "196" :
            Frequency == 5035 ? "7" :
            Frequency == 5040 ? "8" :
            Frequency == 5045 ? "9" :
            Frequency == 5055 ? "11" :
            Frequency == 5060 ? "12" :
            Frequency == 5080 ? "16" :
            Frequency == 5170 ? "34" :
            Frequency == 5180 ? "36" :
            Frequency == 5190 ? "38" :
            Frequency == 5200 ? "40" :
            Frequency == 5210 ? "42" :
            Frequency == 5220 ? "44" :
            Frequency == 5240 ? "48" :
            Frequency == 5260 ? "52" :
            Frequency == 5280 ? "56" :
            Frequency == 5300 ? "60" :
            Frequency == 5320 ? "64" :
            Frequency == 5500 ? "100" :
            Frequency == 5520 ? "104" :
            Frequency == 5540 ? "108" :
            Frequency == 5560 ? "112" :
            Frequency == 5580 ? "116" :
            Frequency == 5600 ? "120" :
            Frequency == 5620 ? "124" :
            Frequency == 5640 ? "128" :
            Frequency == 5660 ? "132" :
            Frequency == 5700 ? "140" :
            Frequency == 5745 ? "149" :
            Frequency == 5765 ? "153" :
            Frequency == 5785 ? "157" :
            Frequency == 5805 ? "161" :
            Frequency == 5825 ? "165" :
            "0";

	}
}
