package com.evdavan.sdk.ui.login;

import com.evdavan.sdk.manager.LoginManager;

/**
 * A login callback whose onFinish completes the task as a success, with a null result.
 */
final class SetPasswordFragment$SetPasswordTask$1
    implements LoginManager.LoginCallback
{

    SetPasswordFragment$SetPasswordTask$1(SetPasswordFragment.SetPasswordTask task)
    {
        this.task = task;
    }

    @Override
    public final void onFinish()
    {
        task.onSuccess(null);
    }

    final SetPasswordFragment.SetPasswordTask task;
}
