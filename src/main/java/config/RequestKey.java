package config;

/** Keys of a translation request and its result map. */
public enum RequestKey {
	success, req_text, req_lang_from, req_lang_to, req_lang_detect,
	transl, transl_femme, transl_mascu, sugg, phonet,
	tran_ex, synony, defini, exampl,
	categ_typ, word_src, word_from, word_to_li, word_li,
	defin_str, examp_str, synon_li, defin_li
}
