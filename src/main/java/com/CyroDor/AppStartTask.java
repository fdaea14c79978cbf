/*
 * Downloads the account's AppStart text file in the background and turns its lines into slide and
 * skin entries on the UI thread. doInBackground returns the whole body, or an empty string if
 * anything throws. onPostExecute treats that empty string as failure: it clears the SSID and asks
 * CyroDor to reconnect. Otherwise, each parsed entry is appended to CyroDor's static slides or
 * skins list. The slideshow starts if any slides exist; failing that, the skin is applied if any
 * skins exist; failing both, the welcome screen is shown.
 */
package com.CyroDor;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

// AsyncTask to fetch the AppStart file
class AppStartTask extends AsyncTask<String, String, String> {
	final CyroDor host;
	
	AppStartTask(CyroDor host) {
		this.host = host;
	}
	
	@Override
    protected String doInBackground(String... data) {
        try {
        	String url = host.getContentServer() + CyroDor.contentPath + CyroDor.accountsPath + CyroDor.accountNumber + "/AppStart.txt";
        	System.out.println("Getting AppStart data from: " + url);
        	URL obj = new URL(url);
        	HttpURLConnection con = (HttpURLConnection) obj.openConnection();

        	System.out.println("\nSending 'GET' request to URL : " + url);
        	// getResponseCode sends the GET. On an error status, getInputStream throws, so the
        	// catch below returns an empty body.
        	int responseCode = con.getResponseCode();
        	System.out.println("Response Code : " + responseCode);

        	BufferedReader in = new BufferedReader(
        	        new InputStreamReader(con.getInputStream()));
        	String inputLine;
        	StringBuilder body = new StringBuilder();

        	while ((inputLine = in.readLine()) != null) {
        		System.out.println(inputLine);
        	    // Lines are rejoined with "\n", and onPostExecute later splits on the system line
        	    // separator.
        	    body.append(inputLine + "\n");
        	}
        	in.close();
        	
        	return body.toString();
        	
        } catch(Exception e) {
            System.out.println(e.toString());
            // doInBackground runs off the UI thread, so the text is set on the UI thread.
            host.runOnUiThread(() -> CyroDor.statusText.setText("//Waiting for the " + CyroDor.showName + "to start//"));
            // The empty string is the failure signal that onPostExecute checks for, so
            // doInBackground never returns null.
            return "";
        }
    }

    @Override
    protected void onPostExecute(String result) {
    	System.out.println("Here is the result: " + result);
    	
    	if (result.equals(""))
    	{
    		CyroDor.ssid = "";
	    	
	    	//Try to reconnect
	    	CyroDor.connectWifi(CyroDor.appContext);
    	}
    	else
    	{
    		String[] lines = result.split(System.getProperty("line.separator"));
	    	for (String line : lines) {
	    		
	    		if (line.contains("SlideShowItem")) {
	    			// Keeps the text after the first "{" and drops "}":
	    			// "SlideShowItem{Key:a;Hold:5;Fade:2}" gives "Key:a;Hold:5;Fade:2", which is
	    			// then split on ";".
	    			String slideItemJson = line.split("\\{")[1].replace("}", "");
	    			System.out.println(slideItemJson);
	    			String[] slideItemVariables = slideItemJson.split("\\;");
	    			SlideItem slideItem = new SlideItem(host);
	    			
	    			for (String variable : slideItemVariables) {	    				
	    				// These are substring checks, so any variable whose name contains "Key"
	    				// matches; "Key:abc" sets imageName to "abc".
	    				if (variable.contains("Key"))
	    				{
	    					slideItem.imageName = variable.split("\\:")[1];
	    				}
	    				if (variable.contains("Hold"))
	    				{
	    					// Parses the text after the colon, so "Hold:5" gives a holdTime of 5;
	    					// a non-numeric value throws NumberFormatException.
	    					slideItem.holdTime = Integer.parseInt(variable.split("\\:")[1]);
	    				}
	    				if (variable.contains("Fade"))
	    				{
	    					slideItem.fadeOutTime = Integer.parseInt(variable.split("\\:")[1]);
	    				}
	    			}
					CyroDor.slides.add(slideItem);
	    		}
	    		
	    		if (line.contains("SkinItem")) {
	    			String skinItemJson = line.split("\\{")[1].replace("}", "");
	    			System.out.println(skinItemJson);
	    			String[] skinItemVariables = skinItemJson.split("\\;");
	    			SkinItem skinItem = new SkinItem(host);
	    			
	    			for (String variable : skinItemVariables) {	    				
	    				if (variable.contains("ImageKey"))
	    				{
	    					skinItem.imageName = variable.split("\\:")[1];
	    				}
	    				if (variable.contains("ToggleKey"))
	    				{
	    					skinItem.toggledImageName = variable.split("\\:")[1];
	    				}
	    				if (variable.contains("ActionMethod"))
	    				{
	    					skinItem.actionType = variable.split("\\:")[1];
	    				}
	    				if (variable.contains("ActionText"))
	    				{
	    					skinItem.buttonText = variable.split("\\:")[1];
	    				}
	    			}
	    			CyroDor.skins.add(skinItem);
	    		}
	    	}
	    	//If an AppStart file has been set, start it
	    	if (CyroDor.slides.size() > 0)
	    	{
	    		host.startSlideShow();
	    	}
	    	else
	    	{
	    		if (CyroDor.skins.size() > 0) {
	    			host.changeSkin(true);
	    		}
	    		else
	    		{
	    			host.showWelcome();
	    		}
	    	}
    	}
    }
}
