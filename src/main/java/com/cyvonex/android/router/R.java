package com.cyvonex.android.router;

public final class R
{
    private R()
    {
    }
}
