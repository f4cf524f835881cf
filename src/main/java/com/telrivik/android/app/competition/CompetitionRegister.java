package com.telrivik.android.app.competition;

import com.telrivik.android.user.UserRegistrationMail;

public class CompetitionRegister extends UserRegistrationMail {

    @Override
    public void registrationComplete() {
        // Registration leads to the questions, the same screen the contest login leads to.
        mFMListener.replaceWithFragment(new CompetitionQuestionFragment());
    }
}
