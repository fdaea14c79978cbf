/*
 * Handles a pick from a list dialog of seating sections. The clicked index selects a Fixture from
 * CyroDor.seatingSections, and its universe and fixtureId are copied into the shared DMX state as
 * groupId and segment. A toast then names the section, setup is marked done, and the activity
 * refreshes its waiting text.
 */
package com.CyroDor;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

class FixtureSelectListener implements DialogInterface.OnClickListener {
    final CyroDor activity;

    FixtureSelectListener(CyroDor activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface arg1, int id) {
        System.out.println("onClick fired...");
        String mySectionReceived = CyroDor.seatingSections.get(id).key;
        System.out.println(mySectionReceived + " selected");
        CyroDor.lastReceivedMessage = mySectionReceived;
        System.out.println("myFixtureKey: " + CyroDor.lastReceivedMessage);
        Fixture myFixture = new Fixture(this.activity);
        for (Fixture aFixture : CyroDor.seatingSections) {
            // Compares references, so it matches the entry whose key was stored above. The last
            // match wins, and the new Fixture is kept only if no entry matches.
            if (aFixture.key == CyroDor.lastReceivedMessage) {
                myFixture = aFixture;
            }
        }
        System.out.println("myFixture is " + myFixture.key);
        CyroDor.dmxState.groupId = myFixture.universe;
        CyroDor.dmxState.segment = myFixture.fixtureId;
        System.out.println("Universe set: " + CyroDor.dmxState.groupId + " | Fixture set: " + CyroDor.dmxState.segment);
        String msg = "You're in Section: " + CyroDor.lastReceivedMessage;
        Context context = this.activity;
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
        CyroDor.setupDone = true;
        this.activity.updateWaitingText();
    }
}
