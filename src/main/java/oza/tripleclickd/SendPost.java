package oza.tripleclickd;

/**
 * Both apps reach the server the same way: oza.oned's SendPost does it, "server" setting included.
 */
public class SendPost extends oza.oned.SendPost {
}
