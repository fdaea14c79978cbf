package com.CyroDor;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

// AsyncTask to fetch the FixtureList file
class FixtureListTask extends AsyncTask<String, String, String> {
	final CyroDor host;
	
	FixtureListTask(CyroDor host) {
		this.host = host;
	}
	
	@Override
    protected String doInBackground(String... data) {
        try {
        	String url = host.getContentServer() + CyroDor.contentPath + CyroDor.accountsPath + CyroDor.accountNumber + "/FixtureList.txt";
        	URL obj = new URL(url);
        	HttpURLConnection con = (HttpURLConnection) obj.openConnection();

        	int responseCode = con.getResponseCode();
        	System.out.println("\nSending 'GET' request to URL : " + url);
        	System.out.println("Response Code : " + responseCode);

        	BufferedReader in = new BufferedReader(
        	        new InputStreamReader(con.getInputStream()));
        	String inputLine;
        	StringBuilder body = new StringBuilder();

        	while ((inputLine = in.readLine()) != null) {
        		System.out.println(inputLine);
        	    body.append(inputLine + "\n");
        	}
        	in.close();
        	
        	return body.toString();
        	
        } catch(Exception e) {
            System.out.println(e);
            host.runOnUiThread(() -> CyroDor.statusText.setText("//Waiting for the " + CyroDor.showName + "to start//"));
            // Null, not an empty string, is this task's failure signal, unlike AppStartTask.
            return null;
        }
    }

    @Override
    protected void onPostExecute(String result) {
    	System.out.println("Here is the result: " + result);
    	
    	if (result != null)
    	{
    		// Relies on "\n" matching line.separator, as in AppStartTask.
    		String[] lines = result.split(System.getProperty("line.separator"));
	    	for (String line : lines) {
	    		
	    		// A line without "{" holds no item and is skipped; unlike AppStartTask, the split
	    		// happens before the type check.
	    		if (!line.contains("{")) {
	    			continue;
	    		}
	    		String fixtureItemJson = line.split("\\{")[1].replace("}", "");
    			System.out.println(fixtureItemJson);
    			String[] fixtureItemVariables = fixtureItemJson.split("\\;");
	    		
	    		//If line contains info for a Fixture			    		
	    		if (line.contains("FixtureListItem"))
	    		{
	    			Fixture fixture = new Fixture(host);
	    			
	    			for (String variable : fixtureItemVariables) {	    				
	    				// Substring matching: "idFixture" does not contain "Key", but any variable
	    				// name holding "Key" does.
	    				if (variable.contains("Key"))
	    				{
	    					fixture.key = variable.split("\\:")[1];
	    				}
	    				if (variable.contains("Universe"))
	    				{
	    					fixture.universe = Integer.parseInt(variable.split("\\:")[1]);
	    				}
	    				if (variable.contains("idFixture"))
	    				{
	    					fixture.fixtureId = Integer.parseInt(variable.split("\\:")[1]);
	    				}
	    			}
					CyroDor.seatingSections.add(fixture);
					System.out.println("Fixture added: " + fixture.key);
	    		}
	    		
	    		//If line contains the previously authenticated SSID
	    		if (line.contains("WiFiSSIDauthenticated"))
	    		{
	    			for (String variable : fixtureItemVariables) {	    				
	    				if (variable.contains("Value"))
	    				{
	    					CyroDor.previousSsid = variable.split("\\:")[1];
	    				}
	    			}
	    			System.out.println("WiFiSSID authenticated: " + CyroDor.previousSsid);
	    		}
	    		
	    		//If line contains the SSID to try to connect to
	    		if (line.contains("WiFiSSIDhidden"))
	    		{
	    			for (String variable : fixtureItemVariables) {	    				
	    				if (variable.contains("Value"))
	    				{
	    					CyroDor.ssid = variable.split("\\:")[1];
	    				}
	    			}
	    			System.out.println("WiFiSSID hidden to try to connect to: " + CyroDor.ssid);
	    			
	    			// A connection is attempted only when a non-empty SSID was parsed from the
	    			// file.
	    			if (!CyroDor.ssid.equals(""))
	    			{
	    				//Connect to the WiFi (if available)
	    				CyroDor.connectWifi(CyroDor.appContext);
	    			}
	    		}
	    		
	    		//If line contains info regarding the RandomFixtureSelection
	    		if (line.contains("RandomFixtureSelection"))
	    		{
	    			for (String variable : fixtureItemVariables) {	    				
	    				if (variable.contains("Value"))
	    				{
	    					CyroDor.sectionPicked = Boolean.valueOf(variable.split("\\:")[1]);
	    				}
	    			}
	    			System.out.println("RandomFixtureSelection set: " + CyroDor.sectionPicked);
	    		}
	    		
	    		//If line contains info regarding the ShowContentServerAddress
	    		if (line.contains("ShowContentServerAddress"))
	    		{
	    			for (String variable : fixtureItemVariables) {	    				
	    				// Split at the first ":" only, so a URL keeps its scheme.
	    				if (variable.contains("Value") && !"".equals(variable.split("\\:", 2)[1]))
	    				{
	    					CyroDor.showContentServer = variable.split("\\:", 2)[1];
	    				}
	    			}
	    			System.out.println("sShowContentServer set: " + CyroDor.showContentServer);
	    		}
	    		
	    		//If line contains info regarding the ShouldSetMaxVolume
	    		if (line.contains("ShouldSetMaxVolume"))
	    		{
	    			for (String variable : fixtureItemVariables) {	    				
	    				if (variable.contains("Value"))
	    				{
	    					CyroDor.shouldSetMaxVolume = Boolean.valueOf(variable.split("\\:")[1]);
	    				}
	    				// Runs for every variable on the line, so setVolumeMax may be called more
	    				// than once.
	    				if (CyroDor.shouldSetMaxVolume) {
	    					host.setVolumeMax();
	    				}
	    			}
	    			System.out.println("RandomFixtureSelection set: " + CyroDor.sectionPicked);
	    		}
	    	}		    	

	    	//If random fixture selection is off and there are fixtures
	    	if (!(CyroDor.sectionPicked) && CyroDor.seatingSections.size() > 0)
	    	{
	    		// The outer check already guarantees a non-empty list, so here only exactly one
	    		// fixture takes this branch.
	    		if (CyroDor.seatingSections.isEmpty() || CyroDor.seatingSections.size() == 1)
	    		{
	    			// With a single fixture, groupId and segment become -1, and ShowController
	    			// later falls back to 1 for each.
	    			CyroDor.selectedFixtureKey = "";
	    			CyroDor.dmxState.groupId = -1;
	    			CyroDor.dmxState.segment = -1;
	    			System.out.println("Universe set: " + CyroDor.dmxState.groupId + " | " + "Fixture set: " + CyroDor.dmxState.segment);
	    			
	    			//Inch along with the startup process and let the other threads know that the setup is done
	    			CyroDor.setupDone = true;
	    			host.updateWaitingText();
	    		}
	    		else
	    		{
	    			//Let the user pick a fixture
	    			host.showSectionPicker();
	    		}
	    	}
	    	else
	    	{
    			// Without fixtures all three stay 1; else they become the fixtures' minimums and
    			// maximum: fixtures 3 and 7 give start 3, end 7.
    			boolean noFixtures = CyroDor.seatingSections.isEmpty();
    			int universeStart = noFixtures ? 1 : Integer.MAX_VALUE;
    			int fixtureStart = noFixtures ? 1 : Integer.MAX_VALUE;
    			int fixtureEnd = noFixtures ? 1 : Integer.MIN_VALUE;
	    		
	    		for (Fixture fixture : CyroDor.seatingSections) {
	    			
	    			//Check if universe is lower than others
	    			if (fixture.universe < universeStart) {
	    				universeStart = fixture.universe;
	    			}
	    			
	    			//Check if the fixture is lower than others
	    			if (fixture.fixtureId < fixtureStart) {
	    				fixtureStart = fixture.fixtureId;
	    			}
	    			
	    			//Check if the fixture is higher than others
	    			if (fixture.fixtureId > fixtureEnd) {
	    				fixtureEnd = fixture.fixtureId;
	    			}	    			
	    		}
	    		
    			System.out.println("Universe min: " + universeStart + " | " + "Fixture min: " + fixtureStart + " | " + "Fixture max: " + fixtureEnd);
    			
				// Reached when random selection is on or when no fixtures were listed.
				host.sendUniverseFixture(universeStart, fixtureStart, fixtureEnd);
				System.out.println("Universe set: " + CyroDor.dmxState.groupId + " | " + "Fixture set: " + CyroDor.dmxState.segment);
				
				//Inch along with the startup process and let the other threads know that the setup is done
				CyroDor.setupDone = true;
				host.updateWaitingText();
	    	}
    	}
    }
}
