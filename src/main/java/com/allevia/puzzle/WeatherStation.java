/*
 * Supplies a fixed list of eight puzzle levels, from 9 to 400 pieces, all using one drawable.
 * getInstance returns a new object on each call.
 */
package com.allevia.puzzle;

import java.util.Arrays;
import java.util.List;

public class WeatherStation {
    private WeatherStation() {
    }

    public static WeatherStation getInstance() {
        return new WeatherStation();
    }

    public List getLevels() {
        // Arrays.asList gives a fixed-size list: set works, but add and remove throw.
        return Arrays.asList(new LevelItem("9 Pieces", R.drawable.piece7),
                new LevelItem("16 Pieces", R.drawable.piece7),
                new LevelItem("25 Pieces", R.drawable.piece7),
                new LevelItem("49 Pieces", R.drawable.piece7),
                new LevelItem("81 Pieces", R.drawable.piece7),
                new LevelItem("100 Pieces", R.drawable.piece7),
                new LevelItem("225 Pieces", R.drawable.piece7),
                new LevelItem("400 Pieces", R.drawable.piece7));
    }
}
