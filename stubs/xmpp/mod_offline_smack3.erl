%%% Stand-in addition to the XMPP server (Debian's ejabberd 23.01, run by stubs/xmpp/run) for the
%%% app's offline-message calls: Smack 3.2.1's OfflineMessageManager, as CustomServiceChatActivity
%%% calls it (login, getMessageCount, getMessages, deleteMessages, then presence).
%%% It takes over the XEP-0013 handler of mod_offline and:
%%%  - answers a fetch by delivering each stored message to the asking session, as the item "view"
%%%    action does (stock ejabberd sends a fetch to the bare JID, which has no available resource
%%%    before the first presence, so the messages bounce);
%%%  - treats a purge or item remove sent as an IQ of type get (as Smack 3.2.1 sends it) like type set.
%%% Everything else goes to mod_offline unchanged.
-module(mod_offline_smack3).
-behaviour(gen_mod).

-export([start/2, stop/1, reload/3, depends/2, mod_options/1, mod_doc/0, process_iq/1]).

-include("xmpp.hrl").

start(Host, _Opts) ->
    gen_iq_handler:add_iq_handler(ejabberd_sm, Host, ?NS_FLEX_OFFLINE, ?MODULE, process_iq).

stop(Host) ->
    gen_iq_handler:remove_iq_handler(ejabberd_sm, Host, ?NS_FLEX_OFFLINE).

reload(_Host, _NewOpts, _OldOpts) -> ok.
depends(_Host, _Opts) -> [{mod_offline, hard}].
mod_options(_Host) -> [].
mod_doc() -> #{}.

process_iq(#iq{type = get, from = From, to = To, lang = Lang,
               sub_els = [#offline{fetch = true, items = [], purge = false}]} = IQ) ->
    {result, Disco} = mod_offline:get_sm_items(empty, From, To, ?NS_FLEX_OFFLINE, Lang),
    Items = [#offline_item{node = Node, action = view} || #disco_item{node = Node} <- Disco],
    case Items of
        [] -> xmpp:make_iq_result(IQ);
        _ -> mod_offline:handle_offline_query(IQ#iq{sub_els = [#offline{items = Items}]})
    end;
process_iq(#iq{type = get, sub_els = [#offline{purge = true}]} = IQ) ->
    mod_offline:handle_offline_query(IQ#iq{type = set});
process_iq(#iq{type = get, sub_els = [#offline{items = [#offline_item{action = remove} | _]}]} = IQ) ->
    mod_offline:handle_offline_query(IQ#iq{type = set});
process_iq(IQ) ->
    mod_offline:handle_offline_query(IQ).
