package com.torrilia.flightboard.activity;

import androidx.appcompat.app.AppCompatActivity;

// A link target of the airport screen; its own screen is not in the project yet.
public class MapsActivity extends AppCompatActivity {
}
