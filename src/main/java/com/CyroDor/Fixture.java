package com.CyroDor;

/**
 * One seating section of FixtureList.txt: its name (key), and the group (universe) and segment
 * (fixtureId) of the show's cues that it follows.
 */
class Fixture {
    final CyroDor host;
    String key;
    int universe;
    int fixtureId;

    Fixture(CyroDor host) {
        this.host = host;
    }
}
