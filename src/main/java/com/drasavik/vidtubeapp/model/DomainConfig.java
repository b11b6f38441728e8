package com.drasavik.vidtubeapp.model;

import java.io.Serializable;

/**
 * Reply of the backup domain service (/domain/bak). No caller reads its content yet.
 */
public class DomainConfig implements Serializable {
}
