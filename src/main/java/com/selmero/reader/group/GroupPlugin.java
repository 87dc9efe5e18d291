package com.selmero.reader.group;

import android.os.Bundle;

import com.selmero.reader.group.fragment.DiscoverFragment;
import com.selmero.reader.group.identity.IdentityFragment;
import com.selmero.reader.group.readingClub.ReleaseClubFragment;
import com.selmero.reader.group.readingClub.create.CreateReadingClubFragment;
import com.selmero.reader.group.readingClub.details.ReadingClubDetailsFragment;
import com.selmero.reader.mvp.BaseFragment;
import com.selmero.reader.router.Router;

/**
 * The plugin's start: the host makes the "meta_group" main tab here and resolves the plugin's
 * routes, Router.makePluginUrl("meta_group") + "/<Name>", to its pages.
 */
public class GroupPlugin {
    /**
     * Part of every route prefix, so changing it changes all of this plugin's urls.
     */
    public static final String NAME = "meta_group";

    /**
     * Returns a new tab on each call, with its arguments attached before the host adds it.
     */
    public static DiscoverFragment createMainTab(Bundle arguments) {
        DiscoverFragment fragment = new DiscoverFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    /** The page of a plugin route, or null when the url is no route of this plugin. */
    public static BaseFragment<?> createFragment(String url) {
        String prefix = Router.makePluginUrl(NAME) + "/";
        if (url == null || !url.startsWith(prefix)) {
            return null;
        }
        // The rest must equal a page name exactly, so a query, a trailing slash or another case
        // gives null. Each match is a new page with no arguments set.
        switch (url.substring(prefix.length())) {
            case "ReleaseClubFragment":
                return new ReleaseClubFragment();
            case "ReadingClubDetailsFragment":
                return new ReadingClubDetailsFragment();
            case "CreateReadingClubFragment":
                return new CreateReadingClubFragment();
            case "IdentityFragment":
                return new IdentityFragment();
            default:
                return null;
        }
    }
}
