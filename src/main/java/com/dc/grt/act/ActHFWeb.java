package com.dc.grt.act;

/**
 * The payment service's pages: the same page as ActWeb ("title", "url" extras).
 */
public class ActHFWeb extends ActWeb {
}
