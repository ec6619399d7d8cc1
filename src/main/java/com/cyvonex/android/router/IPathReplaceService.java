/*
 * Takes a Uri and returns the Uri to use in its place.
 */
package com.cyvonex.android.router;

import android.net.Uri;

public interface IPathReplaceService {
    Uri doReplace(Uri uri);
}
