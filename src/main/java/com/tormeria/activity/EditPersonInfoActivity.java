package com.tormeria.activity;

/**
 * The profile screen MoreFragment names for its header: the cached user's profile, as UserProfileActivity shows it.
 */
public class EditPersonInfoActivity extends UserProfileActivity {}
