package com.pridelin.market.model;

import java.util.ArrayList;

/** The detail JSON of one app: its description and its screenshots. */
public class AppDetail {
    public String description, intro;
    public ArrayList<String> images = new ArrayList<String>(), screenshots = new ArrayList<String>(),
            pictures = new ArrayList<String>(), resources = new ArrayList<String>(),
            screenshotInfo = new ArrayList<String>(), shotsInfo = new ArrayList<String>();
}
