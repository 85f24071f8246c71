/*
 * Shows the user agreement screen and hands clicks on its accept button to AgreementAcceptListener
 * with this activity; StartUpTest checks that accepting stores the approval and finishes the
 * screen.
 */
package com.telvatro.usage.view

import android.os.Bundle
import android.widget.Button

import androidx.appcompat.app.AppCompatActivity

import app.ui.AgreementAcceptListener

import com.telvatro.usage.R

class UserAgreementActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_agreement)
        findViewById<Button>(R.id.acceptButton)!!.setOnClickListener(AgreementAcceptListener(this))
    }
}
